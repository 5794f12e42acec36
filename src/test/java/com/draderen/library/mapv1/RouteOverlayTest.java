/*
 * Draws a MapView holding one RouteOverlay into a bitmap under native graphics and probes two
 * pixels to tell which point list was painted. route lays out a 256 px map at zoom 10 and adds an
 * overlay with the equator overview points and an optional meridian list of detailed points. zoom
 * passes a level change to the overlay, and drawn reports which probe came out red.
 */
package com.draderen.library.mapv1;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RouteOverlayTest {

    // Around 0,0 on a 256 px map: overview points along the equator, detailed ones along the meridian.
    private static final Vector<GeoPoint> OVERVIEW = new Vector<GeoPoint>(Arrays.asList(
            new GeoPoint(0, -50000), new GeoPoint(0, 0), new GeoPoint(0, 50000)));
    /**
     * GeoPoint takes microdegrees, so ±30000 is ±0.03 degrees, about ±21.6 px at zoom 10, reaching
     * from y≈106 to y≈150. The probe at y=108 is 20 px above the centre and falls inside. The
     * overview spans ±36 px, so the probe at x=160, 32 px right of the centre, is inside it too.
     */
    private static final Vector<GeoPoint> DETAILED = new Vector<GeoPoint>(Arrays.asList(
            new GeoPoint(-30000, 0), new GeoPoint(30000, 0)));

    private final MapView mapView = new MapView(RuntimeEnvironment.getApplication());

    @Test
    public void drawsOverviewPointsBelowTheZoomThresholdAndDetailedFromIt() {
        // Detailed points are present and painting continues while scrolling, so only the zoom
        // level decides which list is drawn.
        RouteOverlay route = route(false, DETAILED);
        zoom(route, RouteOverlay.DETAILED_ZOOM_THRESHOLD - 1);
        assertEquals("equator", drawn());
        zoom(route, RouteOverlay.DETAILED_ZOOM_THRESHOLD);
        assertEquals("meridian", drawn());
    }

    @Test
    public void touchStopsPaintingOnlyWhenAsked() {
        // Without detailed points, and with painting stopped during touch.
        RouteOverlay route = route(true, null);
        route.onTouchDown();
        assertEquals("", drawn());
        // Points set while touched do not turn painting back on.
        route.setDetailedPoints(DETAILED);
        assertEquals("", drawn());
        route.onTouchUp();
        assertEquals("equator", drawn());

        // Removes the first overlay so the second overlay's painting is seen alone.
        mapView.getOverlays().clear();
        // With false, a touch leaves painting on.
        route(false, null).onTouchDown();
        assertEquals("equator", drawn());
    }

    private RouteOverlay route(boolean dontPaintWhileScrolling, Vector<GeoPoint> detailed) {
        // Layout gives the view its 256 px size, which puts the centre at pixel 128,128 where the
        // probes expect it.
        mapView.layout(0, 0, 256, 256);
        mapView.getController().setZoom(10);
        RouteOverlay route = new RouteOverlay(Color.RED, 4, dontPaintWhileScrolling);
        route.setOverviewPoints(OVERVIEW);
        route.setDetailedPoints(detailed);
        mapView.getOverlays().add(route);
        return route;
    }

    private void zoom(RouteOverlay route, int level) {
        // The value that setZoom returns is passed on to onZoom, which is how the overlay hears of
        // the level change.
        route.onZoom(mapView.getController().setZoom(level));
    }

    /** Which line is drawn: 0.05 degrees east is 36 px right of the centre at zoom 10. */
    private String drawn() {
        // The bitmap is drawn again from scratch on each call, so every check reflects only the
        // current overlay state.
        Bitmap bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        mapView.draw(new Canvas(bitmap));
        // Both probes can be red at once and give "equatormeridian"; the tests expect exactly one
        // or none.
        return (bitmap.getPixel(160, 128) == Color.RED ? "equator" : "")
                + (bitmap.getPixel(128, 108) == Color.RED ? "meridian" : "");
    }
}
