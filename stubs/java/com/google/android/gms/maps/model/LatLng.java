/*
 * Stand-in for Google Play services maps (a coordinate). A map is a renderer and a device service,
 * not rebuilt: see com.google.android.gms.maps.GoogleMap.
 */
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
