/*
 * Stand-in for Google Play services maps (the map's view). A map is a renderer and a device service,
 * not rebuilt (see GoogleMap): this is a plain area that draws a dot for each marker and hands a tap
 * to the map as a map click.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.MarkerOptions;

public class MapView extends FrameLayout {

    private final GoogleMap map = new GoogleMap(this);
    private final Paint pin = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Point touch;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(0xDD, 0xE8, 0xD0));
        pin.setColor(Color.rgb(0xD9, 0x30, 0x25));
        setOnClickListener(view -> map.tap(touch != null ? touch : new Point(getWidth() / 2, getHeight() / 2)));
    }

    /**
     * Hands the map over on the main thread once this view is on screen and laid out (a view's
     * post waits for its window), as the real one does once its map has loaded.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        post(() -> callback.onMapReady(map));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touch = new Point((int) event.getX(), (int) event.getY());
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Projection projection = map.getProjection();
        for (MarkerOptions marker : map.markers) {
            Point point = projection.toScreenLocation(marker.getPosition());
            canvas.drawCircle(point.x, point.y, 8 * getResources().getDisplayMetrics().density, pin);
        }
    }
}
