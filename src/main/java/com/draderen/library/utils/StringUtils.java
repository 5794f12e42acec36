/*
 * Converts between byte arrays and hexadecimal text, two digits per byte.
 */
package com.draderen.library.utils;

/**
 * String helpers: hexadecimal text to bytes and back.
 */
public class StringUtils {

	/**
	 * Lowercase hexadecimal, two digits a byte.
	 */
	public static String toHexString(byte[] bytes) {
		StringBuilder hex = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// The mask undoes sign extension of the shifted byte, so byte -1 (0xff) gives the
			// digits f and f instead of a negative value.
			hex.append(Character.forDigit((b >> 4) & 0xf, 16));
			hex.append(Character.forDigit(b & 0xf, 16));
		}
		return hex.toString();
	}

	/**
	 * Reads hexadecimal text, two digits a byte, in either case.
	 */
	public static byte[] toByteArray(String hexString) {
		// An odd length drops the last digit: "abc" gives the single byte 0xab.
		byte[] bytes = new byte[hexString.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			// parseInt gives 0 to 255 and the cast wraps it, so "ff" becomes -1; a pair that is
			// not hex throws NumberFormatException.
			bytes[i] = (byte) Integer.parseInt(hexString.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}
}
