/*
 * Stand-in for Google Play services maps (the map-ready callback), under the obfuscated name the
 * app's code uses. A map is a renderer and a device service, not rebuilt: see c_2.
 */
package com.google.android.gms.maps;

public interface e_2 {
    void onMapReady(c_2 googleMap);
}
