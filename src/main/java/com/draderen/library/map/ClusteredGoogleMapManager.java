/*
 * Groups marker options into clusters by on-screen distance and redraws them on a GoogleMap.
 * Callers add MarkerOptions, supply the map and its width in pixels, and report camera changes.
 * Each of these calls ends in refreshMap, which rebuilds the clusters from every added marker and
 * replaces all markers on the map. Clustering is greedy: each marker joins the first existing
 * cluster whose anchor lies within a radius in degrees derived from width, zoom and the radius
 * factor, and otherwise starts a new cluster. Each placed Marker is mapped back to its cluster
 * wrapper so that a tapped marker can be resolved to its group.
 */
package com.draderen.library.map;

import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClusteredGoogleMapManager {

	/**
	 * Fraction of the map width used as the cluster radius; 0.02 of a 1080 px wide map is about
	 * 21.6 px.
	 */
	public static final double DEFAULT_CLUSTER_RADIUS_FACTOR = 0.02;

	
	// Map Data
	private GoogleMap googleMap = null;
	/**
	 * Zero until set, and refreshMap does nothing while it is not positive, so the width must be
	 * supplied before anything is drawn.
	 */
	private int mapFragmentWidth = 0;

	
	// Clustering Data
	private double clusterRadiusFactor = DEFAULT_CLUSTER_RADIUS_FACTOR;
	/**
	 * Zoom last recorded by onNewPosition; until a camera change arrives, clustering uses zoom 0.
	 */
	private float latestZoom = 0.0f;
	/**
	 * Every marker added so far, and the input of each reclustering; only clear() empties it.
	 */
	private List<MarkerOptions> markersToClusterize = new ArrayList<MarkerOptions>();
	private List<MarkerOptions> visibleMarkers = new ArrayList<MarkerOptions>();
	private List<ClusteredMarkerOptionsWrapper> clusteredMarkers = new ArrayList<ClusteredMarkerOptionsWrapper>();
	/**
	 * Template for multi-marker clusters; when null, the first marker of a cluster stands in for
	 * the cluster marker.
	 */
	private MarkerOptions markerOptionsForClusteredMarker;

	/**
	 * Links each Marker placed by the last refresh to its cluster; rebuilt on every refresh
	 * because the old Marker objects are removed from the map.
	 */
	private Map<Marker, ClusteredMarkerOptionsWrapper> map = new HashMap<Marker, ClusteredMarkerOptionsWrapper>();

	/**
	 * Does not refresh, so nothing is drawn until a setter, a marker addition or a camera change
	 * triggers refreshMap.
	 */
	public ClusteredGoogleMapManager(final GoogleMap theGoogleMap, final double theClusterRadiusFactor,
			final MarkerOptions theMarkerOptionsForClusteredMarker) {
		clusterRadiusFactor = theClusterRadiusFactor;
		markerOptionsForClusteredMarker = theMarkerOptionsForClusteredMarker;
		googleMap = theGoogleMap;
	}

	public ClusteredGoogleMapManager(final GoogleMap theGoogleMap, final double theClusterRadiusFactor) {
		this(theGoogleMap, theClusterRadiusFactor, null);
	}

	
	public GoogleMap getGoogleMap() {
		return googleMap;
	}

	public void setGoogleMap(GoogleMap googleMap) {
		this.googleMap = googleMap;
		refreshMap();
	}

	public int getMapFragmentWidth() {
		return mapFragmentWidth;
	}

	public void setMapFragmentWidth(final int mapWidth) {
		Log.i("TAG", "WIDTH = " + mapWidth);
		mapFragmentWidth = mapWidth;
		refreshMap();
	}

	public double getClusterRadiusFactor() {
		return clusterRadiusFactor;
	}

	public void setClusterRadiusFactor(final double clusterRadiusFactor) {
		this.clusterRadiusFactor = clusterRadiusFactor;
		refreshMap();
	}

	public MarkerOptions getMarkerOptionsForClusteredMarker() {
		return markerOptionsForClusteredMarker;
	}

	public void setMarkerOptionsForClusteredMarker(MarkerOptions markerOptionsForClusteredMarker) {
		this.markerOptionsForClusteredMarker = markerOptionsForClusteredMarker;
		refreshMap();
	}
	
	/**
	 * Returns null for any marker not placed by the most recent refresh.
	 */
	public ClusteredMarkerOptionsWrapper getClusteredMarkerOptionsWrapper(final Marker m) {
		return map.get(m);
	}
	
	public void clear() {
		markersToClusterize.clear();
		refreshMap();
	}


	public void refreshMap() {
		if (googleMap == null || mapFragmentWidth <= 0) {
			return;
		}

		// Clusters are rebuilt before the map is cleared and repopulated; GoogleMap.clear removes
		// every marker, polyline and overlay on that map, not only the ones placed here.
		doRefresh();
		googleMap.clear();
		map.clear();
		for (ClusteredMarkerOptionsWrapper clusteredItem : clusteredMarkers) {
			Marker m = googleMap.addMarker(clusteredItem.getDefaultMarker());
			map.put(m, clusteredItem);
		}
	}

	public void addMarker(final MarkerOptions marker) {
		markersToClusterize.add(marker);
		refreshMap();
	}

	/**
	 * Each addMarker call already refreshes on its own, and one more refresh follows the loop.
	 */
	public void addMarkers(final Iterable<MarkerOptions> markers) {
		for (MarkerOptions marker : markers) {
			addMarker(marker);
		}
		refreshMap();
	}

	
	public void manageCameraChange(final CameraPosition cameraPosition) {
		onNewPosition(cameraPosition, false);
	}




	/**
	 * Reclusters only when the zoom differs from the last one, because the radius depends only on
	 * width, factor and zoom, so panning alone changes nothing; the force flag bypasses the check.
	 */
	private void onNewPosition(CameraPosition cameraPosition, boolean forceonNewPosition) {
		if (forceonNewPosition || latestZoom != cameraPosition.zoom) {
			latestZoom = cameraPosition.zoom;
			refreshMap();
		}
	}

	/**
	 * Converts the pixel radius to degrees of longitude as width × 360 × factor / (256 ×
	 * 2^(zoom−1)); for 1080 px, factor 0.02 and zoom 10 that is 7776 / 131072 ≈ 0.059°, and at the
	 * initial zoom 0 it is 7776 / 128 = 60.75°, halving with each zoom step.
	 */
	private void doRefresh() {

		//Calculates the distance that correspond to cluster distance in pixels
		//
		//mapFragmentWidth: map width in real pixels
		//360.0: horizontal range of longitude
		//clusterRadiusFactor: 2% for example

		float longitudinalOffset = (float) (mapFragmentWidth * 360.0 * clusterRadiusFactor / (256 * Math.pow(2, latestZoom - 1)));
		updateVisibleOverlays();

		clusteredMarkers.clear();

		// Single greedy pass whose result depends on marker order: a cluster's anchor is its first
		// member's position, and later markers are compared only to anchors, never to each other.
		for (MarkerOptions item : visibleMarkers) {
			LatLng mP = item.getPosition();
			boolean isContaining = false;

			for (ClusteredMarkerOptionsWrapper cItem : clusteredMarkers) {
				if (isLocationNearToOtherLocation(mP, cItem.getDefaultMarker().getPosition(), longitudinalOffset)) {
					isContaining = true;
					cItem.getClusteredMarkers().add(item);		
					Log.i("TAG", "size = " + cItem.getClusteredMarkers().size());
					break;
				}
			}			
			if (!isContaining) {				
				// A new cluster is anchored at this marker's position and uses the template, or
				// the marker itself when no template is set.
				clusteredMarkers.add(new ClusteredMarkerOptionsWrapper(mP, getMarkerOptionsForClusteredMarker(), item));
			}
		}
	}




	/**
	 * Copies every added marker without filtering by viewport, so markers off screen are clustered
	 * too.
	 */
	private void updateVisibleOverlays() {
		visibleMarkers.clear();
		visibleMarkers.addAll(markersToClusterize);
	}

	/**
	 * Straight-line distance in degrees that treats latitude and longitude alike; offsets of 0.03
	 * and 0.04 give 0.05.
	 */
	private double getDistance(LatLng firstLocation, LatLng secondLocation) {
		double dLat = firstLocation.latitude - secondLocation.latitude;
		double dLon = firstLocation.longitude - secondLocation.longitude;
		double distanceGeoCoordinates = Math.sqrt(dLat * dLat + dLon * dLon);

		return distanceGeoCoordinates;
	}


	private boolean isLocationNearToOtherLocation(LatLng firstLocation, LatLng secondLocation, float distanceInGeoCoordinates) {
		boolean retVal = true;
		double distanceBetweenLocations = getDistance(firstLocation, secondLocation); 
		Log.i("TAG", "distance = " + distanceBetweenLocations + " distanceLimit = " + distanceInGeoCoordinates);		
		// A distance exactly equal to the limit still counts as near.
		if (distanceBetweenLocations > distanceInGeoCoordinates) {
			retVal = false;
		}
		return retVal;
	}


}
