package com.lanrevo.nestletv.lottusse;

/**
 * 
 * Listener which implements all actions related with Lottusse events and synchronizations.
 */

public interface LottusseUpdateListenner {
	
	/**
	 * A new content has been updated.
	 */
	void lottusseUpdated();
}
