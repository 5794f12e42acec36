/*
 * The caller's request identifier is passed back in every callback, so one listener can tell
 * several concurrent requests apart.
 */
package com.draderen.library.net;

/**
 * Progress of an asynchronous request, identified by the caller's request identifier.
 */
public interface NetworkManagerListener {
	public void networkManagerStarted(int requestIdentifier);
	public void networkManagerFinishedSuccessfully(int requestIdentifier, ServiceResponse response);
	public void networkManagerFinishedWithError(int requestIdentifier, ServiceResponse response);
}
