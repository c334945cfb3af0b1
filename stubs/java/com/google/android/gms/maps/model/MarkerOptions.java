/*
 * Stand-in for Google Play services maps (a marker to add). A map is a renderer and a device
 * service, not rebuilt: see com.google.android.gms.maps.GoogleMap.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng position;

    /** Sets where the marker stands. */
    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
