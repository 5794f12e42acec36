/*
 * Checks how ClusteredGoogleMapManager merges nearby markers into one map marker, using a radius
 * that depends on zoom and map width. Each test builds a manager over the shared map field, adds
 * marker options, and drives it through width, camera and radius-factor changes. describe then
 * reads the result back by pairing every marker on the map with the options it stands for, found
 * through getClusteredMarkerOptionsWrapper. Because describe walks map.getMarkers in order, the
 * expected strings also fix the order in which clusters are drawn.
 */
package com.draderen.library.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ClusteredGoogleMapManagerTest {

    /**
     * JUnit builds a new instance for each test, so each test starts with an empty map.
     */
    private final GoogleMap map = new GoogleMap();
    /**
     * A and B differ by 0.01 degrees on each axis, about 0.014 on the diagonal, while C is about
     * 0.7 degrees from both, so A and B can merge at a zoom where C stays alone.
     */
    private final MarkerOptions a = new MarkerOptions().title("A").position(new LatLng(40.0, -3.0));
    private final MarkerOptions b = new MarkerOptions().title("B").position(new LatLng(40.01, -3.01));
    private final MarkerOptions c = new MarkerOptions().title("C").position(new LatLng(40.5, -3.5));

    @Test
    public void nearMarkersBecomeOneClusteredMarker() {
        // The third argument is a template for cluster markers: the expected string shows its
        // title "group" on a marker placed at A's position.
        ClusteredGoogleMapManager manager = new ClusteredGoogleMapManager(map, 0.02, new MarkerOptions().title("group"));
        manager.setMapFragmentWidth(1080);
        manager.addMarkers(Arrays.asList(a, b, c));
        // Zoom 10 at width 1080 gives a radius of about 0.059 degrees: A and B are 0.014 apart.
        manager.manageCameraChange(new CameraPosition(new LatLng(40, -3), 10, 0, 0));
        assertEquals("group at 40.0,-3.0 (A B) C at 40.5,-3.5 (C) ", describe(manager));
        // The cluster marker is kept so the test can later check that the manager forgets it after
        // reclustering.
        Marker group = map.getMarkers().get(0);

        // Zooming in splits them; refreshMap puts them back after the map was cleared.
        manager.manageCameraChange(new CameraPosition(new LatLng(40, -3), 14, 0, 0));
        map.clear();
        manager.refreshMap();
        assertEquals("A at 40.0,-3.0 (A) B at 40.01,-3.01 (B) C at 40.5,-3.5 (C) ", describe(manager));
        // After the split the old group marker has no wrapper, so a stale marker maps to no
        // cluster.
        assertNull(manager.getClusteredMarkerOptionsWrapper(group));
    }

    @Test
    public void clusteringRules() {
        // Nothing is drawn until the map width is known.
        ClusteredGoogleMapManager manager = new ClusteredGoogleMapManager(map, 0.02);
        manager.addMarker(a);
        manager.addMarker(c);
        assertEquals("", describe(manager));
        // Before any camera change the radius is about 60 degrees; without a template the first
        // member stands for the cluster.
        manager.setMapFragmentWidth(1080);
        // Setting the width by itself makes the manager draw, with no call to refreshMap or
        // manageCameraChange.
        assertEquals("A at 40.0,-3.0 (A C) ", describe(manager));

        // A camera move at the same zoom does not recluster; a smaller radius factor does.
        map.clear();
        // The map was cleared and this move draws nothing, which shows that no reclustering took
        // place.
        manager.manageCameraChange(new CameraPosition(new LatLng(0, 0), 0, 0, 0));
        assertEquals("", describe(manager));
        // With this factor the radius falls well below the 0.7 degree gap between A and C, so the
        // next check expects them drawn apart.
        manager.setClusterRadiusFactor(0.0001);
        assertEquals("A at 40.0,-3.0 (A) C at 40.5,-3.5 (C) ", describe(manager));
    }

    /** Each marker on the map, its position and the titles of the markers it stands for. */
    private String describe(ClusteredGoogleMapManager manager) {
        StringBuilder sb = new StringBuilder();
        for (Marker m : map.getMarkers()) {
            LatLng p = m.getPosition();
            sb.append(m.getTitle()).append(" at ").append(p.latitude).append(',').append(p.longitude).append(" (");
            // Every marker on the map must be one this manager drew, or there is no wrapper to
            // read members from.
            for (MarkerOptions member : manager.getClusteredMarkerOptionsWrapper(m).getClusteredMarkers()) {
                sb.append(member.getTitle()).append(' ');
            }
            // Drops the space after the last title, for example "A B " becomes "A B"; this relies
            // on each cluster having at least one member.
            sb.setLength(sb.length() - 1);
            sb.append(") ");
        }
        return sb.toString();
    }
}
