/*
 * Lets a GestureDetector watch the touches on a WebView without taking them. The detector's result
 * is ignored, so scrolling, links and zoom keep working.
 */
package com.lanrevo.nestletv.domain;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * WebView that hands each touch to the GestureDetector set with setGestureDetector before its own
 * handling.
 */
public class WebviewSwipe extends WebView {

	private GestureDetector gestureDetector;

	public WebviewSwipe(Context context) {
		super(context);
	}

	public WebviewSwipe(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGestureDetector(GestureDetector gestureDetector) {
		this.gestureDetector = gestureDetector;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Null until setGestureDetector is called; until then touches go straight to WebView.
		if (gestureDetector != null) {
			gestureDetector.onTouchEvent(event);
		}
		// Returned whether or not a gesture was detected, so WebView's own handling always decides
		// consumption.
		return super.onTouchEvent(event);
	}
}
