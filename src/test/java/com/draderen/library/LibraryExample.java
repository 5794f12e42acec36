package com.draderen.library;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.draderen.library.barcode.BarcodeGenerator;
import com.draderen.library.utils.EncryptionUtils;
import com.draderen.library.utils.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The library's example: an EAN barcode, the hashes of a text and an AES round trip of it, from
 * -Dargs="EAN_CODE TEXT KEY" (all optional). Run by the README's example command; its name keeps
 * it out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryExample {

    @Test
    public void run() throws Exception {
        String[] args = System.getProperty("args", "").trim().split("\\s+");
        String code = arg(args, 0, "4006381333931");
        String text = arg(args, 1, "hello");
        String key = arg(args, 2, "secret");

        int type = code.length() <= 8 ? BarcodeGenerator.TYPE_EAN8 : BarcodeGenerator.TYPE_EAN13;
        Drawable barcode = BarcodeGenerator.generateEANBarcode(code, type, 20, 1, Color.BLACK, Color.WHITE);
        if (barcode == null) {
            System.out.println("barcode " + code + ": not an EAN-8 or EAN-13 code");
        } else {
            // Drawn one pixel per module; the bars are read back from the middle row.
            Bitmap bitmap = Bitmap.createBitmap(type == BarcodeGenerator.TYPE_EAN8 ? 67 : 95, 20, Bitmap.Config.ARGB_8888);
            barcode.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            barcode.draw(new Canvas(bitmap));
            StringBuilder bars = new StringBuilder();
            for (int x = 0; x < bitmap.getWidth(); x++) {
                bars.append(bitmap.getPixel(x, 10) == Color.BLACK ? '1' : '0');
            }
            System.out.println("barcode " + code + (type == BarcodeGenerator.TYPE_EAN8 ? " (EAN-8): " : " (EAN-13): ") + bars);
        }

        System.out.println("SHA-1 of \"" + text + "\": " + EncryptionUtils.hashSHA1(text));
        System.out.println("MD5 of \"" + text + "\": " + EncryptionUtils.hashMD5(text));
        // The 16 key bytes are the MD5 of the key text.
        byte[] rawKey = StringUtils.toByteArray(EncryptionUtils.hashMD5(key));
        String encrypted = EncryptionUtils.encryptAES128(rawKey, text);
        System.out.println("AES-128 of \"" + text + "\" with the key MD5(\"" + key + "\"): " + encrypted);
        System.out.println("decrypted: " + EncryptionUtils.decryptAES128(rawKey, encrypted));
    }

    private static String arg(String[] args, int i, String fallback) {
        return args.length > i && !args[i].isEmpty() ? args[i] : fallback;
    }
}
