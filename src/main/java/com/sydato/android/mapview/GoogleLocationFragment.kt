/*
 * Shows one location as a pin on a Google map fragment. setLocation stores the coordinates and
 * requests the map; each onMapReady then configures it, applies padding, redraws the pin and
 * attaches a click listener stored beforehand. Padding is the view size, tracked by a layout
 * listener, minus a fixed 73 by 35 dp box.
 */
package com.sydato.android.mapview

import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

class GoogleLocationFragment : SupportMapFragment(), LocationView, OnMapReadyCallback, GoogleMap.OnMapLoadedCallback {

    // Out-of-range defaults, so no pin is dropped until a location is set
    private var lat = 91.0
    private var lon = 181.0
    /**
     * Set in onMapReady; each use checks for null or runs after that callback.
     */
    private var map: GoogleMap? = null
    /**
     * View size in pixels from the last global layout, zero before it.
     */
    private var heigth: Int = 0
    private var widht: Int = 0
    private var googleWidth: Int = 0
    private var googleHeight: Int = 0
    /**
     * Attached only inside onMapReady, so a listener set later takes effect on the next
     * setLocation.
     */
    private var mapClickListener: GoogleMap.OnMapClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // At density 2.0 this gives 70 px and 146 px.
        googleHeight = (35 * this.resources.displayMetrics.density).toInt()
        googleWidth = (73 * this.resources.displayMetrics.density).toInt()

        val view = super.onCreateView(layoutInflater, container, savedInstanceState)!!
        // Never removed, so every layout pass refreshes the size and padding.
        view.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    widht = view.width
                    heigth = view.height
                    updateMapPadding()
                }
            })
        return view
    }

    override fun onMapLoaded() {
        updateMapPadding()
    }

    /**
     * A 600 px tall view at density 2.0 gives 600 - 70 = 530; before layout the result is
     * negative.
     */
    private fun getGooglePaddingBottom(): Int {
        return heigth - googleHeight
    }

    private fun getGooglePaddingLeft(): Int {
        return widht - googleWidth
    }

    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap
        map!!.uiSettings.a(true)
        map!!.uiSettings.d(false)
        map!!.uiSettings.e(false)
        map!!.uiSettings.b(false)
        map!!.uiSettings.c(false)
        map!!.setOnMapLoadedCallback(this)
        map!!.a(false)
        updateMapPadding()
        dropPin()
        // A null listener leaves any earlier one on the map in place.
        if (mapClickListener != null) {
            map!!.setOnMapClickListener(mapClickListener)
        }
    }

    /**
     * Left and bottom padding leave only a googleWidth by googleHeight box at the top-right
     * unpadded.
     */
    private fun updateMapPadding() {
        if (map != null) {
            map!!.setPadding(getGooglePaddingLeft(), 0, 0, getGooglePaddingBottom())
        }
    }

    /**
     * Returns silently while the map is not ready or the coordinates are out of range.
     */
    private fun dropPin() {
        if (validBounds(lat, lon) && map != null) {
            updateMapPadding()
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
        // Double division: a left padding of zero gives an infinite or NaN value, not an
        // exception.
        val pixelWidth = lonDiff / getGooglePaddingLeft()
        // Example: 934 px spanning 0.02 degrees is about 0.0000214 per pixel; a 530 px bottom
        // padding then gives 0.01135, so latitude rises by about 0.0057 and longitude by 0.01.
        val lonShift = getGooglePaddingBottom() * pixelWidth
        val modifiedLat = lat + (lonShift / 2)
        val modifiedLon = lon + (lonDiff / 2)
        val cameraUpdate =
            CameraUpdateFactory.newLatLngZoom(LatLng(modifiedLat, modifiedLon), 15f)
        map.moveCamera(cameraUpdate)
    }

    /**
     * Bounds are inclusive, so ±90 and ±180 pass; NaN fails every comparison.
     */
    private fun validBounds(lat: Double, lon: Double): Boolean {
        return (lat >= -90
                && lat <= 90)
                && (lon >= -180
                && lon <= 180)
    }

    /**
     * Coordinates are stored before the request, so the callback draws the newest pair.
     */
    override fun setLocation(lat: Double, lon: Double) {
        this.lat = lat
        this.lon = lon
        // Each call asks for the map again; the pin then replaces the old one.
        getMapAsync(this)

    }

    fun setOnMapClickListener(mapClickListener: GoogleMap.OnMapClickListener?) {
        this.mapClickListener = mapClickListener
    }
}
