/*
 * Callbacks for a message pull: a message list on success, an integer code on failure.
 */
package com.draderen.library.mmm;

import java.util.List;

public interface MMMPullMessagesListener {

	public void mmmPullMessagesSuccess(final List<MMMPullMessage> messages);

	public void mmmPullMessagesError(final int code);

}
