/*
 * Shows one location as a pin on an embedded Google map view that stays invisible until the first
 * pin is drawn. The constructor requests the map once; setLocation draws at once if the map is
 * ready, and otherwise onMapReady later draws the stored location using the two flags. Padding is
 * the measured size minus a fixed 73 by 35 dp box, refreshed on each measure pass and map load.
 */
package com.sydato.android.mapview

import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.View

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

class GoogleLocationView : MapView, LocationView, OnMapReadyCallback, GoogleMap.OnMapLoadedCallback {

    /**
     * locationSet marks that setLocation was called and locationShown that a pin was drawn;
     * onMapReady uses both to draw a location set too early.
     */
    private var locationShown = false
    private var locationSet = false
    // Out-of-range defaults, so no pin is dropped until a location is set
    private var lat = 91.0
    private var lon = 181.0
    private var map: GoogleMap? = null
    private var heigth: Int = 0
    private var widht: Int = 0
    /**
     * Computed when the object is built, before the constructor body runs; density 3.0 gives 105
     * and 219 px.
     */
    private val googleHeight = (35 * this.resources.displayMetrics.density).toInt()
    private val googleWidth = (73 * this.resources.displayMetrics.density).toInt()
    private var mapClickListener: GoogleMap.OnMapClickListener? = null

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        MapsInitializer.initialize(context)
        getMapAsync(this)
        // Only dropPin makes the view visible again.
        visibility = View.INVISIBLE
    }

    override fun onMapLoaded() {
        updateMapPadding()
    }

    private fun getGooglePaddingBottom(): Int {
        return heigth - googleHeight
    }

    private fun getGooglePaddingLeft(): Int {
        return widht - googleWidth
    }

    /**
     * Runs once for the single getMapAsync in the constructor.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap
        map!!.uiSettings.a(true)
        map!!.uiSettings.d(false)
        map!!.uiSettings.e(false)
        map!!.uiSettings.b(false)
        map!!.uiSettings.c(false)
        map!!.a(false)
        map!!.setOnMapLoadedCallback(this)
        updateMapPadding()

        // Draws a location whose setLocation call came before the map existed and returned early
        // in dropPin.
        if (locationSet && !locationShown) {
            dropPin()
        }
        if (mapClickListener != null) {
            map!!.setOnMapClickListener(mapClickListener)
        }
    }

    /**
     * Size comes from measurement here, so padding follows each measure pass.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        heigth = measuredHeight
        widht = measuredWidth
        updateMapPadding()
    }

    private fun updateMapPadding() {
        if (map != null) {
            map!!.setPadding(getGooglePaddingLeft(), 0, 0, getGooglePaddingBottom())
        }
    }

    private fun dropPin() {
        if (validBounds(lat, lon) && map != null) {
            locationShown = true
            updateMapPadding()
            // The first successful pin reveals the view hidden in the constructor.
            visibility = View.VISIBLE
            val latLng = LatLng(lat, lon)
            val markerOptions = MarkerOptions()
            markerOptions.position(latLng)
            // The old pin goes, so only the current location shows.
            map!!.clear()
            map!!.addMarker(markerOptions)
            adjustForPadding(map!!, lat, lon)
        }
    }

    // Moves the camera target by half of the span covered by the map padding
    private fun adjustForPadding(map: GoogleMap, lat: Double, lon: Double) {
        val proj = map.projection
        val zero = Point(0, 0)
        val padding = Point(getGooglePaddingLeft(), getGooglePaddingBottom())
        val topLeft = proj.fromScreenLocation(zero)
        val bottomRight = proj.fromScreenLocation(padding)
        val lonDiff = bottomRight.longitude - topLeft.longitude
        // With a 1080 px wide view at density 3.0 the left padding is 861 px; a zero padding
        // yields infinity or NaN instead of an exception.
        val pixelWidth = lonDiff / getGooglePaddingLeft()
        val lonShift = getGooglePaddingBottom() * pixelWidth
        val modifiedLat = lat + (lonShift / 2)
        val modifiedLon = lon + (lonDiff / 2)
        val cameraUpdate =
            CameraUpdateFactory.newLatLngZoom(LatLng(modifiedLat, modifiedLon), 15f)
        map.moveCamera(cameraUpdate)
    }

    private fun validBounds(lat: Double, lon: Double): Boolean {
        return (lat >= -90
                && lat <= 90)
                && (lon >= -180
                && lon <= 180)
    }

    /**
     * locationSet is recorded even if dropPin returns early, so onMapReady can still draw;
     * out-of-range coordinates keep the view hidden.
     */
    override fun setLocation(lat: Double, lon: Double) {
        this.lat = lat
        this.lon = lon
        locationSet = true
        dropPin()
    }

    /**
     * This class requests the map only once, so only a listener set before onMapReady is ever
     * attached.
     */
    fun setOnMapClickListener(mapClickListener: GoogleMap.OnMapClickListener?) {
        this.mapClickListener = mapClickListener
    }
}
