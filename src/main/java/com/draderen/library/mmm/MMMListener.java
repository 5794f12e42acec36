package com.draderen.library.mmm;

/**
 * Receives push registration results, incoming push messages and check-in outcomes.
 */
public interface MMMListener {

	public void gcmRegistrationSuccess(final String regId);

	public void gcmUnregistrationSuccess(final String regId);

	public void gcmError(final String errorMsg);

	/**
	 * Publish a push message
	 * 
	 * @param message
	 *            the message
	 * @param screenId
	 *            the screen to redirect
	 * @param extra
	 *            an extra value sent with the message
	 */
	public void mmmPushMessageReceived(final String message, final int screenId, final String extra);

	/**
	 * Takes the same arguments as mmmPushMessageReceived.
	 */
	public void mmmDuplicatedPushMessageReceived(final String message, final int screenId, final String extra);

	public void mmmCheckinSuccess();

	public void mmmCheckinError(final int errorCode);

}
