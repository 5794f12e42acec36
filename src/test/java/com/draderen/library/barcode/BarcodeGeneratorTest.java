package com.draderen.library.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BarcodeGeneratorTest {

    // 4006381333931: start, L G L L G G (leading 4) for 006381, centre, R for 333931, end.
    private static final String EAN13 = "101" + "0001101" + "0100111" + "0101111" + "0111101" + "0001001"
            + "0110011" + "01010" + "1000010" + "1000010" + "1000010" + "1110100" + "1000010" + "1100110" + "101";
    // 96385074: start, L for 9638, centre, R for 5074, end.
    private static final String EAN8 = "101" + "0001011" + "0101111" + "0111101" + "0110111" + "01010"
            + "1001110" + "1110010" + "1000100" + "1011100" + "101";

    @Test
    public void ean13BarcodeDrawsTheCodesBars() {
        Drawable barcode = BarcodeGenerator.generateEANBarcode("4006381333931", BarcodeGenerator.TYPE_EAN13,
                50, 3, Color.BLACK, Color.WHITE);

        // 95 modules at thickness 3 do not fit 200 px: the modules shrink to 2 px, centred 5 px in.
        assertEquals(EAN13, modules(barcode, 200, 5, 2, 95));
    }

    @Test
    public void checkDigitIsAddedAndEan8Drawn() {
        assertEquals(EAN8, modules(BarcodeGenerator.generateEANBarcode("96385074", BarcodeGenerator.TYPE_EAN8,
                50, 2, Color.BLACK, Color.WHITE), 134, 0, 2, 67));
        assertEquals(EAN8, modules(BarcodeGenerator.generateEANBarcode(9638507, BarcodeGenerator.TYPE_EAN8,
                50, 2, Color.BLACK, Color.WHITE), 134, 0, 2, 67));
        assertEquals(EAN13, modules(BarcodeGenerator.generateEANBarcode("400638133393", BarcodeGenerator.TYPE_EAN13,
                50, 2, Color.BLACK, Color.WHITE), 190, 0, 2, 95));
    }

    @Test
    public void badCodesAndTypes() {
        // A 7 or 12 digit code of the other type, and other lengths, give no barcode.
        assertNull(BarcodeGenerator.generateEANBarcode("9638507", BarcodeGenerator.TYPE_EAN13, 50, 2, Color.BLACK, Color.WHITE));
        assertNull(BarcodeGenerator.generateEANBarcode("400638133393", BarcodeGenerator.TYPE_EAN8, 50, 2, Color.BLACK, Color.WHITE));
        assertNull(BarcodeGenerator.generateEANBarcode("123456789", BarcodeGenerator.TYPE_EAN8, 50, 2, Color.BLACK, Color.WHITE));
        try {
            BarcodeGenerator.generateEANBarcode("9638A074", BarcodeGenerator.TYPE_EAN8, 50, 2, Color.BLACK, Color.WHITE);
            fail("a non-digit is parsed");
        } catch (NumberFormatException expected) {
        }
    }

    /** Draws the barcode 60 px high and reads one module every step px from x, on the middle row. */
    private static String modules(Drawable barcode, int width, int x, int step, int count) {
        Bitmap bitmap = Bitmap.createBitmap(width, 60, Bitmap.Config.ARGB_8888);
        barcode.setBounds(0, 0, width, 60);
        barcode.draw(new Canvas(bitmap));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(bitmap.getPixel(x + i * step + step / 2, 30) == Color.BLACK ? '1' : '0');
        }
        return sb.toString();
    }
}
