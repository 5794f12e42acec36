package com.draderen.library.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClusteredGoogleMapManagerTest {

    private final GoogleMap map = new GoogleMap();
    private final MarkerOptions a = marker("A", 40.0, -3.0);
    private final MarkerOptions b = marker("B", 40.01, -3.01);
    private final MarkerOptions c = marker("C", 40.5, -3.5);

    @Test
    public void nearMarkersBecomeOneClusteredMarker() {
        ClusteredGoogleMapManager manager = new ClusteredGoogleMapManager(map, 0.02, new MarkerOptions().title("group"));
        manager.setMapFragmentWidth(1080);
        manager.addMarkers(Arrays.asList(a, b, c));
        // Zoom 10 at width 1080 gives a radius of about 0.059 degrees: A and B are 0.014 apart.
        manager.manageCameraChange(new CameraPosition(new LatLng(40, -3), 10, 0, 0));

        List<Marker> markers = map.getMarkers();
        assertEquals("group at " + a.getPosition() + ", C at " + c.getPosition(), describe(markers));
        ClusteredMarkerOptionsWrapper group = manager.getClusteredMarkerOptionsWrapper(markers.get(0));
        assertTrue(group.isClustered());
        assertEquals(Arrays.asList(a, b), group.getClusteredMarkers());
        assertSame(c, manager.getClusteredMarkerOptionsWrapper(markers.get(1)).getDefaultMarker());

        // Zooming in splits them; refreshMap puts them back after the map was cleared.
        manager.manageCameraChange(new CameraPosition(new LatLng(40, -3), 14, 0, 0));
        assertEquals(3, map.getMarkers().size());
        map.clear();
        manager.refreshMap();
        assertEquals("A at " + a.getPosition() + ", B at " + b.getPosition() + ", C at " + c.getPosition(),
                describe(map.getMarkers()));
        assertNull(manager.getClusteredMarkerOptionsWrapper(markers.get(1)));
        assertFalse(manager.getClusteredMarkerOptionsWrapper(map.getMarkers().get(1)).isClustered());
    }

    @Test
    public void clusteringRules() {
        // Nothing is drawn until the map width is known.
        ClusteredGoogleMapManager manager = new ClusteredGoogleMapManager(map, 0.02);
        manager.addMarker(a);
        manager.addMarker(c);
        assertEquals(0, map.getMarkers().size());

        // Before any camera change the radius is about 60 degrees; without a template the first
        // member stands for the cluster.
        manager.setMapFragmentWidth(1080);
        assertEquals("A at " + a.getPosition(), describe(map.getMarkers()));
        assertEquals(2, manager.getClusteredMarkerOptionsWrapper(map.getMarkers().get(0)).getClusteredMarkers().size());

        // A camera move at the same zoom does not recluster; a smaller radius factor does.
        map.clear();
        manager.manageCameraChange(new CameraPosition(new LatLng(0, 0), 0, 0, 0));
        assertEquals(0, map.getMarkers().size());
        manager.setClusterRadiusFactor(0.0001);
        assertEquals(2, map.getMarkers().size());

        manager.clear();
        assertEquals(0, map.getMarkers().size());
    }

    private static MarkerOptions marker(String title, double lat, double lng) {
        return new MarkerOptions().title(title).position(new LatLng(lat, lng));
    }

    private static String describe(List<Marker> markers) {
        StringBuilder sb = new StringBuilder();
        for (Marker m : markers) {
            sb.append(sb.length() > 0 ? ", " : "").append(m.getTitle()).append(" at ").append(m.getPosition());
        }
        return sb.toString();
    }
}
