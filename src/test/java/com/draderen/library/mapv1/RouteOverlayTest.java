package com.draderen.library.mapv1;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import org.junit.Before;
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

    // On a 256 px map centred on 0,0: overview points make a line along the equator, detailed
    // points one along the meridian.
    private static final Vector<GeoPoint> OVERVIEW = new Vector<GeoPoint>(Arrays.asList(
            new GeoPoint(0, -50000), new GeoPoint(0, 0), new GeoPoint(0, 50000)));
    private static final Vector<GeoPoint> DETAILED = new Vector<GeoPoint>(Arrays.asList(
            new GeoPoint(-30000, 0), new GeoPoint(30000, 0)));

    private MapView mapView;

    @Before
    public void setUp() {
        mapView = new MapView(RuntimeEnvironment.getApplication());
        mapView.measure(View.MeasureSpec.makeMeasureSpec(256, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(256, View.MeasureSpec.EXACTLY));
        mapView.layout(0, 0, 256, 256);
    }

    @Test
    public void drawsOverviewPointsBelowTheThresholdAndDetailedFromIt() {
        RouteOverlay route = new RouteOverlay(Color.RED, 4, false);
        route.setOverviewPoints(OVERVIEW);
        route.setDetailedPoints(DETAILED);
        mapView.getOverlays().add(route);

        zoom(route, RouteOverlay.DETAILED_ZOOM_THRESHOLD - 1);
        // Equator 0.05 degrees east of the centre is 36 px right of it at zoom 10.
        assertEquals("equator true, meridian false", drawn());

        zoom(route, RouteOverlay.DETAILED_ZOOM_THRESHOLD);
        assertEquals("equator false, meridian true", drawn());
    }

    @Test
    public void touchStopsPaintingOnlyWhenAsked() {
        RouteOverlay route = new RouteOverlay(Color.RED, 4, true);
        route.setOverviewPoints(OVERVIEW);
        mapView.getOverlays().add(route);
        zoom(route, 10);

        route.onTouchDown();
        assertEquals("equator false, meridian false", drawn());
        // Points set while touched do not turn painting back on.
        route.setDetailedPoints(DETAILED);
        assertEquals("equator false, meridian false", drawn());
        route.onTouchUp();
        assertEquals("equator true, meridian false", drawn());

        RouteOverlay painting = new RouteOverlay(Color.RED, 4, false);
        painting.setOverviewPoints(OVERVIEW);
        mapView.getOverlays().set(0, painting);
        painting.onTouchDown();
        assertEquals("equator true, meridian false", drawn());
    }

    @Test
    public void missingOrTooFewPoints() {
        // Before any zoom the overview points are used; without detailed points they stay in use.
        RouteOverlay route = new RouteOverlay(Color.RED, 4, false);
        route.setOverviewPoints(OVERVIEW);
        mapView.getOverlays().add(route);
        mapView.getController().setZoom(12);
        assertEquals("equator true, meridian false", drawn());
        route.onZoom(12);
        assertEquals("equator true, meridian false", drawn());

        // A single point draws nothing.
        route.setOverviewPoints(new Vector<GeoPoint>(Arrays.asList(new GeoPoint(0, 0))));
        route.onZoom(1);
        assertEquals("equator false, meridian false", drawn());
    }

    private void zoom(RouteOverlay route, int level) {
        route.onZoom(mapView.getController().setZoom(level));
    }

    private String drawn() {
        Bitmap bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        mapView.draw(new Canvas(bitmap));
        int ppd10 = (int) (256 * 1024 / 360.0 * 0.05);
        boolean equator = bitmap.getPixel(128 + ppd10 - 4, 128) == Color.RED;
        boolean meridian = bitmap.getPixel(128, 128 - 20) == Color.RED;
        return "equator " + equator + ", meridian " + meridian;
    }
}
