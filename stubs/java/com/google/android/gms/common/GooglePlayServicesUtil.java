/*
 * Stand-in for Google Play services (availability check). Play services are a device service, not
 * rebuilt: this only lets the code run here.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    /** Whether Google Play services can be used: 0 means available, which is always the answer here. */
    public static int isGooglePlayServicesAvailable(Context context) {
        return 0;
    }
}
