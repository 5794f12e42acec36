/*
 * A one-method callback interface; swipeWebview takes no arguments and returns nothing.
 */
package com.lanrevo.nestletv.util;

public interface SwipeWebviewListener {
	void swipeWebview();
}
