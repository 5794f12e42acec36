/*
 * Plain holder for a route's distance and time and its coarse and detailed point lists.
 */
package com.draderen.library.mapv1;

import com.google.android.maps.GeoPoint;

import java.util.Vector;

public class Route {

	public int distance = 0;
	public int time = 0;
	public Vector<GeoPoint> routePointsOverview = null;
	public Vector<GeoPoint> routePointsDetailed = null;
	
}
