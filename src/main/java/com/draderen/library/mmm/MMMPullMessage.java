/*
 * Plain holder for one pulled message; fields that are not set stay null or 0.
 */
package com.draderen.library.mmm;

public class MMMPullMessage {

	public String idMessage = null;
	public String title = null;
	public String body = null;
	public String imageUrl = null;
	public String coupon = null;
	public int screenId = 0;
	public long startDateTimestamp = 0;
	public long validityDateTimestamp = 0;
}
