/*
 * Holds one cluster: the markers grouped at one anchor position, plus the marker shown for the
 * whole group.
 */
package com.draderen.library.map;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class ClusteredMarkerOptionsWrapper {

	private MarkerOptions defaultMarker;
	private List<MarkerOptions> clusteredMarkers = new ArrayList<MarkerOptions>(); 

	
	/**
	 * With a template, a fresh copy is positioned at the anchor so that clusters never share one
	 * MarkerOptions; without one, the first marker itself is used.
	 */
	public ClusteredMarkerOptionsWrapper(final LatLng position, final MarkerOptions defaultMarker, final MarkerOptions marker) {
		if (defaultMarker == null) {
			this.defaultMarker = marker;
		} else {
			this.defaultMarker = copy(defaultMarker);
		}
		this.defaultMarker.position(position);
		clusteredMarkers.add(marker);
	}


	/**
	 * Carries over anchor, draggability, icon, position, snippet, title and visibility; no other
	 * options are copied.
	 */
	private MarkerOptions copy(final MarkerOptions mo) {
		return new MarkerOptions()
				.anchor(mo.getAnchorU(), mo.getAnchorV())
				.draggable(mo.isDraggable())
				.icon(mo.getIcon())
				.position(mo.getPosition())
				.snippet(mo.getSnippet())
				.title(mo.getTitle())
				.visible(mo.isVisible());
	}


	public MarkerOptions getDefaultMarker() {
		// A single-member cluster shows its own marker, and a larger one shows the cluster marker.
		return clusteredMarkers.size() == 1 ? clusteredMarkers.get(0) : defaultMarker;
	}


	/**
	 * Returns the live list, which doRefresh appends to directly.
	 */
	public List<MarkerOptions> getClusteredMarkers() {
		return clusteredMarkers;
	}

	public boolean isClustered() {
		return clusteredMarkers.size() > 1;
	}
	
}
