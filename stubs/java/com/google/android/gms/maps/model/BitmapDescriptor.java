// Stand-in for the Google Maps Android API v2 class BitmapDescriptor: the project only passes it
// between MarkerOptions (icon/getIcon), so it holds nothing.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    public BitmapDescriptor() {
    }
}
