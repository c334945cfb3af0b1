/*
 * Stand-in for Google Play services maps (camera updates), under the obfuscated name the app's code
 * uses. A map is a renderer and a device service, not rebuilt: see c_2.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class b {

    /** A camera update that centres the map on target at the given zoom level. */
    public static Update a(LatLng target, float zoom) {
        return new Update(target, zoom);
    }

    public static final class Update {
        final LatLng target;
        final float zoom;

        Update(LatLng target, float zoom) {
            this.target = target;
            this.zoom = zoom;
        }
    }
}
