/*
 * Stand-in for Google Play services maps (the map-ready callback). A map is a renderer and a device
 * service, not rebuilt: see GoogleMap.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
