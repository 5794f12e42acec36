/*
 * A checked exception that carries an int code next to its message. Callers can branch on getCode
 * instead of parsing the text.
 */
package com.draderen.library.lottusse;

/**
 * Lottusse error with a negative code telling what failed.
 */
public class LottusseException extends Exception {
	private static final long serialVersionUID = 1L;

	private final int code;

	public LottusseException(int code, String message) {
		super(message);
		this.code = code;
	}

	public LottusseException(int code, String message, Throwable cause) {
		super(message, cause);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
