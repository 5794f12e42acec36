/*
 * Three levels of that check: none, the reference site's files only, or every file.
 */
package com.draderen.library.lottusse;

/**
 * Which bundled content files init asserts on a debuggable build.
 */
public enum LottusseAssertBundleContent {
	NONE,
	ONLY_REF_SITE,
	ALL
}
