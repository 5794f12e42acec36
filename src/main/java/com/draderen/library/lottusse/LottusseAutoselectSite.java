/*
 * Each mode names the locale part to try first; the THEN modes fall back to the other part.
 */
package com.draderen.library.lottusse;

/**
 * How a site is chosen from the device locale when no site matches both its country and language.
 */
public enum LottusseAutoselectSite {
	NONE,
	COUNTRY,
	LANGUAGE,
	COUNTRY_THEN_LANGUAGE,
	LANGUAGE_THEN_COUNTRY
}
