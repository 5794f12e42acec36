// Stand-in for the Google Maps v1 class MapController: the project calls no zoom or center
// setter, so this is the plain way to set them (MapView.getController().setZoom/setCenter).
package com.google.android.maps;

public class MapController {

    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public int setZoom(int zoomLevel) {
        return mapView.applyZoom(zoomLevel);
    }

    public void setCenter(GeoPoint center) {
        mapView.applyCenter(center);
    }
}
