/*
 * Wraps a byte array as it is: parseBinaryContentData stores the array it is given, with no
 * parsing or checking, so it cannot fail.
 */
package com.draderen.library.lottusse;

/**
 * One binary content file, kept as its bytes.
 */
public class LottusseBinaryContent
{
	private byte[] data = null;
	
	public static LottusseBinaryContent parseBinaryContentData(byte[] data)
	{
		LottusseBinaryContent content = new LottusseBinaryContent();
		content.data = data;
		return content;
	}
}
