/*
 * Closes resources in cleanup code where a failed close must not propagate; the error is handed to
 * DLog.e instead.
 */
package com.draderen.library.utils;

import java.io.Closeable;

/**
 * Stream helpers.
 */
public class IOUtils {

	/**
	 * Closes c, if not null, ignoring any error.
	 */
	public static void closeSilently(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
				DLog.e(e);
			}
		}
	}
}
