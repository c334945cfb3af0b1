/*
 * Stand-in for Google Play services maps (the map). A map is a renderer and a device service, not
 * rebuilt: this plain stand-in lets the code run as on a phone. It keeps its markers, padding and
 * camera, calls back once loaded, hands taps on its view to the click listener, and maps screen
 * points to coordinates linearly around the camera target (no tiles and no projection of the
 * globe: 360 degrees of longitude span 256 << zoom pixels).
 */
package com.google.android.gms.maps;

import android.graphics.Point;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    /** Told when the map has loaded. */
    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    /** Told where the map was tapped. */
    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public final List<MarkerOptions> markers = new ArrayList<>();
    /** left, top, right, bottom: the camera target sits in the middle of what they leave. */
    private final int[] padding = new int[4];
    /** Until the camera moves: street level (zoom 15) at 0, 0. */
    private LatLng target = new LatLng(0, 0);
    private float zoom = 15;
    private final View view;
    private OnMapClickListener clickListener;

    GoogleMap(View view) {
        this.view = view;
    }

    /** The settings of the map's gestures and buttons. */
    public UiSettings getUiSettings() {
        return new UiSettings();
    }

    /**
     * A layer of the drawn map switched on or off, under the short name the app's code calls (its
     * use does not show which layer); the stand-in draws no such layer.
     */
    public void a(boolean enabled) {
    }

    /** The map loads at once: the callback runs on the main thread once the view is on screen. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        view.post(callback::onMapLoaded);
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
        view.invalidate();
    }

    public void addMarker(MarkerOptions marker) {
        markers.add(marker);
        view.invalidate();
    }

    /** Removes every marker. */
    public void clear() {
        markers.clear();
        view.invalidate();
    }

    public void moveCamera(CameraUpdate update) {
        target = update.target;
        zoom = update.zoom;
        view.invalidate();
    }

    public Projection getProjection() {
        return new Projection(target, zoom, (padding[0] + view.getWidth() - padding[2]) / 2.0,
                (padding[1] + view.getHeight() - padding[3]) / 2.0);
    }

    void tap(Point point) {
        if (clickListener != null) {
            clickListener.onMapClick(getProjection().fromScreenLocation(point));
        }
    }
}
