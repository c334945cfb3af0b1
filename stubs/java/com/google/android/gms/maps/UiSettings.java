/*
 * Stand-in for Google Play services maps (the map's gesture and button settings). A map is a
 * renderer and a device service, not rebuilt: see GoogleMap.
 */
package com.google.android.gms.maps;

/**
 * Five switches, under the short names the app's code calls (its use does not show which gesture
 * or button each one is); nothing of them is drawn or handled here.
 */
public final class UiSettings {
    public void a(boolean enabled) {
    }

    public void b(boolean enabled) {
    }

    public void c(boolean enabled) {
    }

    public void d(boolean enabled) {
    }

    public void e(boolean enabled) {
    }
}
