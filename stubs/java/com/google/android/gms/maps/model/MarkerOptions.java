/*
 * Stand-in for Google Play services maps (a marker to add), under the obfuscated name the app's code
 * uses. A map is a renderer and a device service, not rebuilt: see com.google.android.gms.maps.c_2.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    public LatLng position;

    /** Sets where the marker stands. */
    public MarkerOptions a(LatLng position) {
        this.position = position;
        return this;
    }
}
