/*
 * Runs the library's barcode, hash and AES helpers on three inputs and prints the results instead
 * of asserting them. The inputs come from the args system property. Arguments that are missing or
 * blank keep the defaults in the array below.
 */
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

/** The library's example (README): -Dargs="EAN_CODE TEXT KEY"; not a test by its name. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryExample {

    @Test
    public void run() throws Exception {
        // With no property, "".split gives [""], and the loop's isEmpty check stops there, so all
        // the defaults stay.
        String[] args = System.getProperty("args", "").trim().split("\\s+");
        String[] in = {"4006381333931", "hello", "secret"};
        // Only the first three words are used. Fewer words fill the leading slots only:
        // -Dargs="96385074" keeps hello and secret.
        for (int i = 0; i < args.length && i < 3 && !args[i].isEmpty(); i++) {
            in[i] = args[i];
        }
        String code = in[0], text = in[1], key = in[2];

        // EAN-8 for 7 or 8 digits, else EAN-13; drawn one pixel a module and read back.
        Drawable barcode = BarcodeGenerator.generateEANBarcode(code, code.length() <= 8
                ? BarcodeGenerator.TYPE_EAN8 : BarcodeGenerator.TYPE_EAN13, 20, 1, Color.BLACK, Color.WHITE);
        StringBuilder bars = new StringBuilder();
        if (barcode != null) {
            // The bitmap width equals the module count, 67 for EAN-8 and 95 for EAN-13. At
            // thickness 1 each pixel column is therefore one module.
            Bitmap bitmap = Bitmap.createBitmap(code.length() <= 8 ? 67 : 95, 20, Bitmap.Config.ARGB_8888);
            barcode.setBounds(0, 0, bitmap.getWidth(), 20);
            barcode.draw(new Canvas(bitmap));
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Samples the middle row of the 20 px image; any pixel that is not black reads as
                // 0.
                bars.append(bitmap.getPixel(x, 10) == Color.BLACK ? '1' : '0');
            }
        }
        System.out.println("barcode " + code + ": " + (barcode == null ? "not an EAN-8 or EAN-13 code" : bars));
        System.out.println("SHA-1 of " + text + ": " + EncryptionUtils.hashSHA1(text));
        System.out.println("MD5 of " + text + ": " + EncryptionUtils.hashMD5(text));
        // The 16 key bytes are the MD5 of the key text.
        byte[] rawKey = StringUtils.toByteArray(EncryptionUtils.hashMD5(key));
        String encrypted = EncryptionUtils.encryptAES128(rawKey, text);
        System.out.println("AES-128 with key MD5(" + key + "): " + encrypted);
        // Decrypting with the same raw key should print the original text, so the round trip can
        // be checked by eye.
        System.out.println("decrypted: " + EncryptionUtils.decryptAES128(rawKey, encrypted));
    }
}
