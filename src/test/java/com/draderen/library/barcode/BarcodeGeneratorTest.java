/*
 * Checks the generated EAN barcodes by drawing them into a bitmap and reading the bars back as
 * module strings of 0 and 1. Those strings are compared with hand-encoded patterns. The file also
 * checks that a missing check digit is added, and that wrong lengths are rejected and non-digits
 * throw.
 */
package com.draderen.library.barcode;

import static com.draderen.library.barcode.BarcodeGenerator.TYPE_EAN13;
import static com.draderen.library.barcode.BarcodeGenerator.TYPE_EAN8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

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

    // 4006381333931: start, 006381 in sets L G L L G G (leading 4), centre, 333931 in set R, end.
    private static final String EAN13 = "101 0001101 0100111 0101111 0111101 0001001 0110011 01010"
            + " 1000010 1000010 1000010 1110100 1000010 1100110 101";
    // 96385074: start, 9638 in set L, centre, 5074 in set R, end.
    private static final String EAN8 = "101 0001011 0101111 0111101 0110111 01010 1001110 1110010 1000100 1011100 101";

    @Test
    public void ean13BarcodeDrawsTheCodesBars() {
        // 95 modules at thickness 3 do not fit 200 px: they shrink to 2 px, centred 5 px in.
        assertEquals(EAN13, bars(BarcodeGenerator.generateEANBarcode("4006381333931", TYPE_EAN13,
                50, 3, Color.BLACK, Color.WHITE), 200, 5));
    }

    @Test
    public void ean8AndCheckDigits() {
        // 134 px is 67 modules at 2 px and 190 px is 95 modules at 2 px, so reading starts at x 0.
        // The 12-digit code has no check digit, and the generated one must match 4006381333931's
        // bars.
        assertEquals(EAN8, bars(BarcodeGenerator.generateEANBarcode("96385074", TYPE_EAN8, 50, 2, Color.BLACK, Color.WHITE), 134, 0));
        assertEquals(EAN13, bars(BarcodeGenerator.generateEANBarcode("400638133393", TYPE_EAN13, 50, 2, Color.BLACK, Color.WHITE), 190, 0));
    }

    /**
     * Only the last call throws, so the three asserts before it must all pass for the expected
     * exception to be reached.
     */
    @Test(expected = NumberFormatException.class)
    public void badCodesAndTypes() {
        // A 7 or 12 digit code of the other type, and other lengths, give no barcode; a non-digit throws.
        assertNull(BarcodeGenerator.generateEANBarcode("9638507", TYPE_EAN13, 50, 2, Color.BLACK, Color.WHITE));
        assertNull(BarcodeGenerator.generateEANBarcode("400638133393", TYPE_EAN8, 50, 2, Color.BLACK, Color.WHITE));
        assertNull(BarcodeGenerator.generateEANBarcode("123456789", TYPE_EAN8, 50, 2, Color.BLACK, Color.WHITE));
        BarcodeGenerator.generateEANBarcode("9638A074", TYPE_EAN8, 50, 2, Color.BLACK, Color.WHITE);
    }

    /** Draws the barcode 60 px high and reads 2 px modules from x on, grouped like the expected ones. */
    private static String bars(Drawable barcode, int width, int x) {
        Bitmap bitmap = Bitmap.createBitmap(width, 60, Bitmap.Config.ARGB_8888);
        barcode.setBounds(0, 0, width, 60);
        barcode.draw(new Canvas(bitmap));
        // The width minus both margins tells the type: 134 px means EAN-8 and anything else
        // EAN-13, so 200 - 2*5 = 190 reads as EAN-13.
        String expected = width - 2 * x == 134 ? EAN8 : EAN13;
        StringBuilder sb = new StringBuilder();
        // Advances 2 px per module. Spaces in the expected string are copied so the groups line
        // up, and they use no pixels.
        for (; sb.length() < expected.length(); x += 2) {
            if (expected.charAt(sb.length()) == ' ') {
                sb.append(' ');
            }
            // Samples each module's second pixel column at mid-height, row 30 of 60.
            sb.append(bitmap.getPixel(x + 1, 30) == Color.BLACK ? '1' : '0');
        }
        return sb.toString();
    }
}
