/*
 * Callbacks for touch down, touch up and zoom-level changes on a map view.
 */
package com.draderen.library.mapv1;

public interface TouchableMapViewListener {

	public abstract void onTouchDown ();
	
	public abstract void onTouchUp ();
	
	public abstract void onZoom (final int newZoomLevel);
	
}
