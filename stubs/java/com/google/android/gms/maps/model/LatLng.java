/*
 * Stand-in for Google Play services maps (a coordinate), under the obfuscated name the app's code
 * uses. A map is a renderer and a device service, not rebuilt: see com.google.android.gms.maps.c_2.
 */
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    /** The longitude, under the name the app's code reads. */
    public final double f;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.f = longitude;
    }
}
