/*
 * Stand-in for Google Play services maps (a camera update). A map is a renderer and a device
 * service, not rebuilt: see GoogleMap.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
