// Stand-in for the Google Maps v1 class Overlay: only the members this project calls. Something
// drawn on a MapView; the defaults draw nothing and handle no touch.
package com.google.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

public abstract class Overlay {

    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    public boolean onTouchEvent(MotionEvent event, MapView mapView) {
        return false;
    }
}
