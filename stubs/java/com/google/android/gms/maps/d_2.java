/*
 * Stand-in for Google Play services maps (the initialiser), under the obfuscated name the app's
 * code uses. A map is a renderer and a device service, not rebuilt: see c_2.
 */
package com.google.android.gms.maps;

import android.content.Context;

public class d_2 {

    /** Readies the maps library; the stand-in needs nothing readied. */
    public static void a(Context context) {
    }
}
