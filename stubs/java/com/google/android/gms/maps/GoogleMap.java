// Stand-in for the Google Maps Android API v2 class GoogleMap: only the members this project calls
// (addMarker, clear). The real one is a renderer; this one only keeps the list of markers, and
// adds getMarkers() so tests can read what is on the map. Construct it with new GoogleMap().
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class GoogleMap {

    private static final AtomicInteger nextId = new AtomicInteger();

    private final List<Marker> markers = new ArrayList<Marker>();

    private final Marker.Owner owner = new Marker.Owner() {
        @Override
        public void removeMarker(Marker marker) {
            synchronized (markers) {
                markers.remove(marker);
            }
        }
    };

    public GoogleMap() {
    }

    /** Ids are "m0", "m1", ... unique in the process. */
    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + nextId.getAndIncrement(), options, owner);
        synchronized (markers) {
            markers.add(marker);
        }
        return marker;
    }

    /** Removes every marker. */
    public void clear() {
        synchronized (markers) {
            markers.clear();
        }
    }

    /** Test helper, not in the real API: a copy of the markers on the map, oldest first. */
    public List<Marker> getMarkers() {
        synchronized (markers) {
            return new ArrayList<Marker>(markers);
        }
    }
}
