// Stand-in for the Google Maps v1 class MapView: only the members this project calls, plus
// getController() (a MapController with setZoom and setCenter),
// since the project calls no setter. No tiles are drawn: only the overlays, in list order.
// Projection: equirectangular around the map center, 256 * 2^zoom pixels per 360 degrees,
// center at the middle of the view, y growing southwards.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {

    public static final int MIN_ZOOM = 1;
    public static final int MAX_ZOOM = 21;

    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController(this);
    private int zoomLevel = MIN_ZOOM;
    private GeoPoint center = new GeoPoint(0, 0);

    private final Projection projection = new Projection() {
        @Override
        public Point toPixels(GeoPoint in, Point out) {
            if (out == null) {
                out = new Point();
            }
            double ppd = pixelsPerDegree();
            double dLon = (in.getLongitudeE6() - center.getLongitudeE6()) / 1E6;
            double dLat = (in.getLatitudeE6() - center.getLatitudeE6()) / 1E6;
            out.x = (int) Math.round(getWidth() / 2.0 + dLon * ppd);
            out.y = (int) Math.round(getHeight() / 2.0 - dLat * ppd);
            return out;
        }

        @Override
        public GeoPoint fromPixels(int x, int y) {
            double ppd = pixelsPerDegree();
            double lon = center.getLongitudeE6() / 1E6 + (x - getWidth() / 2.0) / ppd;
            double lat = center.getLatitudeE6() / 1E6 - (y - getHeight() / 2.0) / ppd;
            return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
        }
    };

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Projection getProjection() {
        return projection;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public MapController getController() {
        return controller;
    }

    int applyZoom(int zoom) {
        zoomLevel = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        invalidate();
        return zoomLevel;
    }

    void applyCenter(GeoPoint newCenter) {
        if (newCenter != null) {
            center = newCenter;
            invalidate();
        }
    }

    private double pixelsPerDegree() {
        return 256.0 * Math.pow(2, zoomLevel) / 360.0;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
            overlay.draw(canvas, this, false);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
            if (overlay.onTouchEvent(event, this)) {
                return true;
            }
        }
        // Touches that no overlay takes never pan or zoom the map here, unlike the real MapView,
        // which drags and zooms when clickable.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            // Every child fills the whole view here, whereas the real MapView places children by
            // their MapView.LayoutParams, which can pin them to a GeoPoint.
            getChildAt(i).layout(0, 0, r - l, b - t);
        }
    }
}
