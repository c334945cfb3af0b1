/*
 * Stand-in for Google Play services maps (the initialiser). A map is a renderer and a device
 * service, not rebuilt: see GoogleMap.
 */
package com.google.android.gms.maps;

import android.content.Context;

public class MapsInitializer {

    /** Readies the maps library; the stand-in needs nothing readied. */
    public static void initialize(Context context) {
    }
}
