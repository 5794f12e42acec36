/*
 * Counts activity start and stop events so the app as a whole can report leaving and returning to
 * the screen. A stop that brings the count to zero arms a flag and fires onAppToBackground. The
 * next start clears the flag and fires onAppToForeground, so the first launch fires nothing.
 */
package com.draderen.library.activity.listeners;

import android.app.Activity;

import com.draderen.library.activity.DraderenActivityAdapter;

public class ForegroundBackgroundSupport extends DraderenActivityAdapter {
	
	public interface ForegroundBackgroundListener {
		public void onAppToForeground();
		public void onAppToBackground();
	}

	private ForegroundBackgroundListener listener;
	
	private int activitiesStarted = 0;
	private boolean cameFromBackground = false;
	
	public ForegroundBackgroundSupport(ForegroundBackgroundListener listener) {
		this.listener = listener;
		activitiesStarted = 0;
		cameFromBackground = false;
	}
	
	@Override
	public void onStartEvent(Activity source) {
		activitiesStarted++;

		if(cameFromBackground) {
			cameFromBackground = false;
			if(listener!=null)
				listener.onAppToForeground();
		}
	}

	@Override
	public void onStopEvent(Activity source) {
		activitiesStarted--;
		// Clamping to zero keeps an unmatched stop from driving the count negative.
		if(activitiesStarted<=0) {
			activitiesStarted = 0;
			cameFromBackground = true;
			if(listener!=null)
				listener.onAppToBackground();
		}
	}

}
