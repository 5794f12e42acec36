/*
 * Collects the statuses of one update run: a single global status plus two maps keyed by name. The
 * setters fill them as each file is handled.
 */
package com.draderen.library.lottusse;

import java.util.HashMap;
import java.util.Map;

/**
 * Statuses of one content update: the global config's and each content's by name.
 */
public class LottusseUpdateResult {
	/**
	 * Null until setGlobalUpdateResult runs, so reading it earlier gives null.
	 */
	private LottusseUpdateStatus globalUpdateResult = null;
	/**
	 * Keyed by content name; setting the same name again replaces the earlier status. The site map
	 * below works the same way.
	 */
	private Map<String, LottusseUpdateStatus> globalContentUpdateResults = new HashMap<String, LottusseUpdateStatus>();
	private Map<String, LottusseUpdateStatus> siteContentUpdateResults = new HashMap<String, LottusseUpdateStatus>();

	public LottusseUpdateStatus globalUpdateResult() {
		return globalUpdateResult;
	}

	public void setGlobalUpdateResult(LottusseUpdateStatus status) {
		globalUpdateResult = status;
	}

	public void setGlobalContentUpdateResult(String contentName, LottusseUpdateStatus status) {
		globalContentUpdateResults.put(contentName, status);
	}

	public void setSiteContentUpdateResult(String contentName, LottusseUpdateStatus status) {
		siteContentUpdateResults.put(contentName, status);
	}
}
