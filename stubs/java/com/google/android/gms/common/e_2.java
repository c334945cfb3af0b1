/*
 * Stand-in for Google Play services (availability check), under the obfuscated name the app's code
 * calls. Play services are a device service, not rebuilt: this only lets the code run here.
 */
package com.google.android.gms.common;

import android.content.Context;

public class e_2 {

    /** Whether Google Play services can be used: 0 means available, which is always the answer here. */
    public static int f(Context context) {
        return 0;
    }
}
