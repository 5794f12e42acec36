// Stand-in for the Google Maps Android API v2 class Marker: a marker placed on a GoogleMap.
// Holds the options' position and title as they were when added. Equal by id.
package com.google.android.gms.maps.model;

public final class Marker {

    /** What remove() calls to take the marker off its map. */
    public interface Owner {
        void removeMarker(Marker marker);
    }

    private final String id;
    private final Owner owner;
    private final LatLng position;
    private final String title;

    /** Made by GoogleMap.addMarker. */
    public Marker(String id, MarkerOptions options, Owner owner) {
        this.id = id;
        this.owner = owner;
        // Position and title are fixed when the marker is added, whereas the real Marker lets both
        // be changed later.
        this.position = options.getPosition();
        this.title = options.getTitle();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void remove() {
        if (owner != null) {
            owner.removeMarker(this);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Marker && id.equals(((Marker) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
