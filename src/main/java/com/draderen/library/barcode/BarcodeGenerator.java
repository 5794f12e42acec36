/*
 * Turns a 7-, 8-, 12- or 13-digit string into EAN-8 or EAN-13 bar modules and wraps them in a
 * Barcode1D. Short codes first get a check digit from addEANChecksum. Each digit is then replaced
 * by a 7-module pattern from ean_encoding, framed by the guard patterns. The int overloads convert
 * with String.valueOf, which drops leading zeros.
 */
package com.draderen.library.barcode;

import android.graphics.drawable.Drawable;

public class BarcodeGenerator {

    /**
     * Indexed by the leading EAN-13 digit; each entry gives, for the next six digits, which
     * ean_encoding column to use (0 or 1).
     */
    private static int[][] ean_first = new int[][]{
            {0, 0, 0, 0, 0, 0},
            {0, 0, 1, 0, 1, 1},
            {0, 0, 1, 1, 0, 1},
            {0, 0, 1, 1, 1, 0},
            {0, 1, 0, 0, 1, 1},
            {0, 1, 1, 0, 0, 1},
            {0, 1, 1, 1, 0, 0},
            {0, 1, 0, 1, 0, 1},
            {0, 1, 0, 1, 1, 0},
            {0, 1, 1, 0, 1, 0}
    };

    /**
     * Rows are digits 0–9, each with three 7-module patterns. EAN-8 uses column 0 on the left and
     * column 2 on the right; EAN-13 left digits use column 0 or 1, right digits column 2.
     */
    private static String[][] ean_encoding = new String[][]{
            {"0001101", "0100111", "1110010"},
            {"0011001", "0110011", "1100110"},
            {"0010011", "0011011", "1101100"},
            {"0111101", "0100001", "1000010"},
            {"0100011", "0011101", "1011100"},
            {"0110001", "0111001", "1001110"},
            {"0101111", "0000101", "1010000"},
            {"0111011", "0010001", "1000100"},
            {"0110111", "0001001", "1001000"},
            {"0001011", "0010111", "1110100"}
    };

    public static final int TYPE_EAN8 = 1;
    public static final int TYPE_EAN13 = 0;

    public static Drawable generateEANBarcode(int code, int type, int barsHeight, int lineThickness, int lineColor, int backgroundColor) {
        return generateEANBarcode(String.valueOf(code), type, barsHeight, lineThickness, lineColor, backgroundColor, 0, false);
    }

    public static Drawable generateEANBarcode(String code, int type, int barsHeight, int lineThickness, int lineColor, int backgroundColor) {
        return generateEANBarcode(code, type, barsHeight, lineThickness, lineColor, backgroundColor, 0, false);
    }

    public static Drawable generateEANBarcode(int code, int type, int barsHeight, int lineThickness, int lineColor, int backgroundColor, int textSize, boolean showText) {
        return generateEANBarcode(String.valueOf(code), type, barsHeight, lineThickness, lineColor, backgroundColor, textSize, showText);
    }

    public static Drawable generateEANBarcode(String code, int type, int barsHeight, int lineThickness, int lineColor, int backgroundColor, int textSize, boolean showText) {
        // type only matters here; an 8- or 13-digit code is encoded by its length, whatever type
        // says. A length/type mismatch makes addEANChecksum return null.
        if (code.length() == 7 || code.length() == 12) {
            code = addEANChecksum(code, type);
            if (code == null) return null;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("101");

        int i = 1;

        // EAN-8 yields 3 + 4×7 + 5 + 4×7 + 3 = 67 modules; EAN-13 yields 95.
        if (code.length() == 8) { // EAN-8
            // first
            for (; i < 5; ++i) {
                sb.append(ean_encoding[Integer.parseInt(code.substring(i - 1, i))][0]);
            }

            // center
            sb.append("01010");

            // last
            for (; i < 9; ++i) {
                sb.append(ean_encoding[Integer.parseInt(code.substring(i - 1, i))][2]);
            }
        } else if (code.length() == 13) { // EAN-13
            // The first EAN-13 digit is not drawn as bars; it only chooses the column pattern for
            // digits 1–6, which is why this loop indexes from i rather than i - 1.
            int[] firstRange = ean_first[Integer.parseInt(code.substring(0, 1))];

            // first
            for (; i < 7; ++i) {
                sb.append(ean_encoding[Integer.parseInt(code.substring(i, i + 1))][firstRange[i - 1]]);
            }

            // center
            sb.append("01010");

            // last
            for (; i < 13; ++i) {
                sb.append(ean_encoding[Integer.parseInt(code.substring(i, i + 1))][2]);
            }
        } else {
            // Any other length, including a non-digit-free string of the right size that parseInt
            // rejects by throwing, produces no drawable.
            return null;
        }

        sb.append("101");

        String binaryArray = sb.toString();
        final int len = binaryArray.length();
        boolean[] values = new boolean[len];
        for (int j = 0; j < len; ++j) {
            values[j] = binaryArray.charAt(j) == '1';
        }

        // The full code, check digit included, is passed on as the caption.
        return new Barcode1D(values, barsHeight, lineThickness, lineColor, backgroundColor, code, textSize, showText);
    }

    /**
     * Weights digits 3, 1, 3, … starting from the rightmost. Example: "1234567" gives
     * 7·3+6+5·3+4+3·3+2+1·3 = 60, and (10 - 0) % 10 = 0, so the result is "12345670".
     */
    private static String addEANChecksum(String code, int type) {
    	// code length should be 7 in EAN-8s, 12 in EAN-13s
    	
        int len = code.length();

        if ((type == TYPE_EAN8 && len != 7) || (type == TYPE_EAN13 && len != 12)) {
        	return null;
        }

        int sum = 0;
        
        for (int i = len - 1, count = 3; i >= 0; --i) {
            sum += count * Integer.parseInt(code.substring(i, i + 1));

            if (count == 3) count = 1;
            else count = 3;
        }

        // The outer % 10 turns a sum already divisible by 10 into check digit 0 instead of 10.
        return code.concat(String.valueOf((10 - (sum % 10)) % 10));
    }

}
