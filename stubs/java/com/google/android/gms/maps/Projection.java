/*
 * Stand-in for Google Play services maps (screen points to coordinates and back). A map is a
 * renderer and a device service, not rebuilt: see GoogleMap.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

/** For the camera and view size of the moment. */
public final class Projection {
    private final LatLng target;
    private final double degreesPerPixel;
    private final double centreX;
    private final double centreY;

    Projection(LatLng target, float zoom, double centreX, double centreY) {
        this.target = target;
        this.degreesPerPixel = 360 / (256 * Math.pow(2, zoom));
        this.centreX = centreX;
        this.centreY = centreY;
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(target.latitude - (point.y - centreY) * degreesPerPixel,
                target.longitude + (point.x - centreX) * degreesPerPixel);
    }

    public Point toScreenLocation(LatLng latLng) {
        return new Point((int) Math.round(centreX + (latLng.longitude - target.longitude) / degreesPerPixel),
                (int) Math.round(centreY - (latLng.latitude - target.latitude) / degreesPerPixel));
    }
}
