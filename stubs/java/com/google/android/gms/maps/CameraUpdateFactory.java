/*
 * Stand-in for Google Play services maps (camera updates). A map is a renderer and a device service,
 * not rebuilt: see GoogleMap.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdateFactory {

    /** A camera update that centres the map on target at the given zoom level. */
    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(target, zoom);
    }
}
