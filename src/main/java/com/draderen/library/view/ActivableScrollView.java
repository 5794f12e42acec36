/*
 * ScrollView whose scrolling can be switched off at runtime. While mScrollable is false, touch
 * handling and interception both return false without reaching ScrollView. Drags then neither
 * scroll the view nor are taken away from its children; the flag starts as true.
 */
package com.draderen.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ActivableScrollView extends ScrollView {
	private boolean mScrollable = true;
	
	public ActivableScrollView(Context context) {
		super(context);
	}

	public ActivableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ActivableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setScrollable(boolean isScrollable) {
		mScrollable = isScrollable;
	}
	
	public boolean isScrollable() {
		return mScrollable;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return !mScrollable ? false : super.onTouchEvent(ev);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return !mScrollable ? false : super.onInterceptTouchEvent(ev);
	}
}
