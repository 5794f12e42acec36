/*
 * A gesture listener that reports horizontal flings to a SwipeWebviewListener; the direction is
 * not passed on.
 */
package com.lanrevo.nestletv.util;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Calls swipeWebview on its listener for a horizontal fling.
 */
public class CustomeGestureDetector extends GestureDetector.SimpleOnGestureListener {

	private SwipeWebviewListener listener;

	public CustomeGestureDetector(SwipeWebviewListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A fling counts as a swipe when it moves more across than up or down.
		if (e1 != null && Math.abs(e2.getX() - e1.getX()) > Math.abs(e2.getY() - e1.getY())) {
			listener.swipeWebview();
			return true;
		}
		// Leaves vertical flings unconsumed.
		return false;
	}
}
