/*
 * Reports per-file statuses (the global config, and each global or site content by name), and
 * lottusseUpdateFinished hands over the whole LottusseUpdateResult.
 */
package com.draderen.library.lottusse;

/**
 * Update results, delivered on the UI thread.
 */
public interface LottusseListener {
	public void lottusseUpdateFinished(LottusseUpdateResult updateStatus);
	public void lottusseGlobalUpdateResult(LottusseUpdateStatus updateStatus);
	public void lottusseGlobalContentUpdateResult(LottusseUpdateStatus updateStatus, String contentName);
	public void lottusseSiteContentUpdateResult(LottusseUpdateStatus updateStatus, String contentName);
}
