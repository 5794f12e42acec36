// Stand-in for the Google Maps v1 interface Projection: converts between GeoPoints and screen
// pixels of a MapView.
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {

    /** Writes the pixel position into out (a new Point if out is null) and returns it. */
    Point toPixels(GeoPoint in, Point out);

    GeoPoint fromPixels(int x, int y);
}
