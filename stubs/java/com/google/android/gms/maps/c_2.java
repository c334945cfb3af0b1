/*
 * Stand-in for Google Play services maps (the map), under the obfuscated names the app's code uses.
 * A map is a renderer and a device service, not rebuilt: this plain stand-in lets the code run as on
 * a phone. It keeps its markers, padding and camera, calls back once loaded, hands taps on its view
 * to the click listener, and maps screen points to coordinates linearly around the camera target
 * (no tiles and no projection of the globe: 360 degrees of longitude span 256 << zoom pixels).
 */
package com.google.android.gms.maps;

import android.graphics.Point;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class c_2 {

    /** Told when the map has loaded. */
    public interface e_2 {
        void onMapLoaded();
    }

    /** Told where the map was tapped. */
    public interface d_2 {
        void onMapClick(LatLng latLng);
    }

    public final List<MarkerOptions> markers = new ArrayList<>();
    /** left, top, right, bottom: the camera target sits in the middle of what they leave. */
    final int[] padding = new int[4];
    /** Until the camera moves: street level (zoom 15) at 0, 0. */
    LatLng target = new LatLng(0, 0);
    float zoom = 15;
    private final View view;
    private d_2 clickListener;

    c_2(View view) {
        this.view = view;
    }

    /** The settings of the map's gestures and buttons. */
    public Settings d() {
        return new Settings();
    }

    /** A layer of the drawn map switched on or off; the stand-in draws no such layer. */
    public void a(boolean enabled) {
    }

    /** The map loads at once: the callback runs on the main thread once the view is on screen. */
    public void a(e_2 callback) {
        view.post(callback::onMapLoaded);
    }

    public void a(d_2 listener) {
        clickListener = listener;
    }

    public void a(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
        view.invalidate();
    }

    public void a(MarkerOptions marker) {
        markers.add(marker);
        view.invalidate();
    }

    /** Removes every marker. */
    public void clear() {
        markers.clear();
        view.invalidate();
    }

    /** Moves the camera. */
    public void b(b.Update update) {
        target = update.target;
        zoom = update.zoom;
        view.invalidate();
    }

    public Projection c() {
        return new Projection();
    }

    void tap(Point point) {
        if (clickListener != null) {
            clickListener.onMapClick(c().a(point));
        }
    }

    /** Gestures and buttons (a to e); nothing of them is drawn or handled here. */
    public static final class Settings {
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

    /** Screen points to coordinates and back, for the camera and view size of the moment. */
    public final class Projection {
        private final double degreesPerPixel = 360 / (256 * Math.pow(2, zoom));
        private final double centreX = (padding[0] + view.getWidth() - padding[2]) / 2.0;
        private final double centreY = (padding[1] + view.getHeight() - padding[3]) / 2.0;

        public LatLng a(Point point) {
            return new LatLng(target.latitude - (point.y - centreY) * degreesPerPixel,
                    target.f + (point.x - centreX) * degreesPerPixel);
        }

        Point toScreenLocation(LatLng latLng) {
            return new Point((int) Math.round(centreX + (latLng.f - target.f) / degreesPerPixel),
                    (int) Math.round(centreY - (latLng.latitude - target.latitude) / degreesPerPixel));
        }
    }
}
