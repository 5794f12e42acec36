package com.draderen.library.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * A ViewPager whose page swipes are suppressed while zooming or while a pinch is detected.
 */
public class ZoomableViewPager extends ViewPager {
	protected ScaleGestureDetector mScaleDetector;
	protected boolean zooming = false;
	
	/**
	 * Required constructors for layout inflation.
	 */
	public ZoomableViewPager(Context context) {
	    super(context);
	    init();
	}

	public ZoomableViewPager(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    init();
	}
	
	private void init() {
	    // The listener does nothing; the detector is used only for isInProgress.
	    mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener());
	}
	
	public boolean isZooming(){
		return zooming;
	}
	
	public void setZooming(boolean zooming){
		this.zooming = zooming;
	}

	/** When zooming, prevent scrolling. Allow scrolling when not zooming. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
	    boolean ret = false;
		// While zooming is set from outside, nothing is intercepted, so children receive every
		// touch.
		if(!zooming){
			// The detector is fed only from here, so it sees just the events that reach
			// interception.
			mScaleDetector.onTouchEvent(event);
			// Don't allow a pager drag if it looks like we're scaling.
			if(!mScaleDetector.isInProgress()){
				ret = super.onInterceptTouchEvent(event);
			}
		}
		return ret;
	}
}
