/*
 * Produces hex digests of strings with SHA-1 or MD5, and encrypts or decrypts with AES using a key
 * taken from a raw resource, a byte array, or the SHA-256 digest of a seed string cut to 16 bytes.
 * The String overloads all end in the byte-array encryptAES128 and decryptAES128, hex-encoding the
 * cipher output through StringUtils on the way out and decoding it on the way in, so an encrypt
 * and decrypt pair must use the same key source. Text becomes bytes with the platform default
 * charset on both sides.
 */
package com.draderen.library.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** 
 * Utilities to help encoding data
 */
public class EncryptionUtils {
	
	/** 
	 * Returns the <b>SHA1</b> hash signature for the given string 
	*/
	public static String hashSHA1(String stringToHash) {
		// Returns null for null input, and on any exception after logging it.
		String sig = null;
		try {
			if (stringToHash != null) {
				byte[] bytes = stringToHash.getBytes();
				MessageDigest messageDigest = java.security.MessageDigest.getInstance("SHA-1");
				messageDigest.reset();
				messageDigest.update(bytes);
				// SHA-1 yields 20 bytes, so the result is 40 hex characters.
				byte[] messageDigestArray = messageDigest.digest();
				StringBuilder hexString = new StringBuilder();
				for (int i = 0; i < messageDigestArray.length; i++) {
					// pad bytes below 0x10 with a leading zero
					if (Integer.toHexString(0xf0 & messageDigestArray[i]).equals("0")) {
						// Byte 0x0a masks to 0 and gets a leading 0, giving 0a; byte 0xab masks to
						// 0xa0 and is written as ab with no padding.
						hexString.append("0");
					}
					// Masking with 0xff drops the sign extension of negative bytes, so 0xab prints
					// as ab, not ffffffab.
					hexString.append(Integer.toHexString(0xff & messageDigestArray[i]));
				}
				sig = hexString.toString();
			}
			return sig;
		} catch (Exception e) {
			DLog.e(e);
			return null;
		}
	}

	/** 
	 * Returns the <b>MD5</b> hash signature for the given string 
	 */
	public static String hashMD5(String stringToHash) {
		String sig = null;
		try {
			if (stringToHash != null) {
				byte[] bytes = stringToHash.getBytes();
				// Same hex encoding as hashSHA1, giving 32 hex characters for the 16-byte MD5
				// digest.
				MessageDigest messageDigest = java.security.MessageDigest.getInstance("MD5");
				messageDigest.reset();
				messageDigest.update(bytes);
				byte[] messageDigestArray = messageDigest.digest();
				StringBuilder hexString = new StringBuilder();
				for (int i = 0; i < messageDigestArray.length; i++) {
					// pad bytes below 0x10 with a leading zero
					if (Integer.toHexString(0xf0 & messageDigestArray[i]).equals("0")) {
						hexString.append("0");
					}
					hexString.append(Integer.toHexString(0xff & messageDigestArray[i]));
				}
				sig = hexString.toString();
			}
			return sig;
		} catch (Exception e) {
			DLog.e(e);
			return null;
		}
	}

	/**
	 * Encrypts data (Message)
	 * 
	 * @param context
	 *            : context
	 * @param rawKeyResource
	 *            (int): raw resource holding the key to encrypt with
	 * @param cleartext
	 *            (String): String to encrypt
	 * @return String: data encrypted
	 * @throws Exception
	 */
	public static String encryptAES128(Context context, int rawKeyResource, String cleartext) throws Exception {
		// The resource bytes are used as the key as they are, so the resource must hold 16, 24 or
		// 32 bytes for the cipher to accept it.
		byte[] rawKey = readRawBinaryFile(context, rawKeyResource);
		byte[] result = encryptAES128(rawKey, cleartext.getBytes());
		return StringUtils.toHexString(result);
	}

	/**
	 * Decrypts data
	 * 
	 * @param context
	 *            : context
	 * @param rawKeyResource
	 *            (int): raw resource holding the key to decrypt with
	 * @param encrypted
	 *            (String): String to decrypt
	 * @return String: data decrypted
	 * @throws Exception
	 */
	public static String decryptAES128(Context context, int rawKeyResource, String encrypted) throws Exception {
		byte[] rawKey = readRawBinaryFile(context, rawKeyResource);
		// The input must be the hex text produced by the encrypt methods, decoded back to bytes by
		// StringUtils.toByteArray.
		byte[] enc = StringUtils.toByteArray(encrypted);
		byte[] result = decryptAES128(rawKey, enc);
		// Decoded with the default charset, matching the getBytes call in the encrypt overloads.
		return new String(result);
	}

	/**
	 * Encrypts data (Message)
	 * 
	 * @param rawKey
	 *            (byte[]): key to encrypt with
	 * @param cleartext
	 *            (String): String to encrypt
	 * @return String: data encrypted
	 * @throws Exception
	 */
	public static String encryptAES128(byte[] rawKey, String cleartext) throws Exception {
		byte[] result = encryptAES128(rawKey, cleartext.getBytes());
		return StringUtils.toHexString(result);
	}

	/**
	 * Decrypts data
	 * 
	 * @param rawKey
	 *            (byte[]): key to decrypt with
	 * @param encrypted
	 *            (String): String to decrypt
	 * @return String: data decrypted
	 * @throws Exception
	 */
	public static String decryptAES128(byte[] rawKey, String encrypted) throws Exception {
		byte[] enc = StringUtils.toByteArray(encrypted);
		byte[] result = decryptAES128(rawKey, enc);
		return new String(result);
	}

	/**
	 * Encrypts data (Message)
	 * 
	 * @param seed
	 *            (String): to encrypt with
	 * @param cleartext
	 *            (String): String to encrypt
	 * @return String: data encrypted
	 * @throws Exception
	 */
	public static String encryptAES128(String seed, String cleartext) throws Exception {
		// 128 bits gives a 16-byte key derived from the seed, so the same seed always yields the
		// same key.
		byte[] rawKey = getRawKey(seed.getBytes(), 128);
		byte[] result = encryptAES128(rawKey, cleartext.getBytes());
		return StringUtils.toHexString(result);
	}

	/**
	 * Decrypts data
	 * 
	 * @param seed
	 *            (String): to decrypt with
	 * @param encrypted
	 *            (String): String to decrypt
	 * @return String: data decrypted
	 * @throws Exception
	 */
	public static String decryptAES128(String seed, String encrypted) throws Exception {
		byte[] rawKey = getRawKey(seed.getBytes(), 128);
		byte[] enc = StringUtils.toByteArray(encrypted);
		byte[] result = decryptAES128(rawKey, enc);
		return new String(result);
	}

	/** 
	 * Encrypts data (Message)
	 */
	public static byte[] encryptAES128(byte[] rawKey, byte[] clearBytes) throws Exception {
		SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
		// Only the algorithm is named, so mode and padding are the provider's defaults, and
		// encryption and decryption must run with the same provider setup to match.
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		byte[] encrypted = cipher.doFinal(clearBytes);
		return encrypted;
	}

	/** 
	 * Decrypts data
	 */
	public static byte[] decryptAES128(byte[] rawKey, byte[] encryptedBytes) throws Exception {
		SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		// doFinal throws when the key or padding does not match what the data was encrypted with.
		byte[] decrypted = cipher.doFinal(encryptedBytes);
		return decrypted;
	}

	private static byte[] getRawKey(byte[] seed, int key_length) throws Exception {
		// SHA-256 gives 32 bytes and key_length/8 of them are kept, so 128 keeps the first 16; a
		// key_length above 256 makes arraycopy throw.
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed);
		byte[] raw = new byte[key_length / 8];
		System.arraycopy(digest, 0, raw, 0, raw.length);
		return raw;
	}

	private static byte[] readRawBinaryFile(Context context, int id) {
		InputStream inputStream = context.getResources().openRawResource(id);
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		int readedBytes;
		byte[] buffer = new byte[1024];
		try {

			// Reads 1024-byte chunks until read returns -1, so a resource of any size is read
			// whole.
			while ((readedBytes = inputStream.read(buffer, 0, buffer.length)) != -1) {
				byteArrayOutputStream.write(buffer, 0, readedBytes);
			}

		} catch (IOException e) {
			DLog.e(e);
			// A read error yields an empty array, while the finally below still closes the stream.
			return new byte[] {};

		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				DLog.e(e);
			}
		}

		return byteArrayOutputStream.toByteArray();
	}
}
