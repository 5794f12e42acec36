/*
 * Selects the content server; init takes one of these values.
 */
package com.draderen.library.lottusse;

/**
 * Content server environment; each one has its own server and file name suffix.
 */
public enum LottusseEnvironment {
	DEV,
	UAT,
	LIVE
}
