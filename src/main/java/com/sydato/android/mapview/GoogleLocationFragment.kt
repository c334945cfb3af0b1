package com.sydato.android.mapview

import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

import com.google.android.gms.maps.c_2
import com.google.android.gms.maps.e_2
import com.google.android.gms.maps.j_2
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

class GoogleLocationFragment : j_2(), LocationView, e_2, c_2.e_2 {

    // Out-of-range defaults, so no pin is dropped until a location is set
    private var lat = 91.0
    private var lon = 181.0
    private var map: c_2? = null
    private var heigth: Int = 0
    private var widht: Int = 0
    private var googleWidth: Int = 0
    private var googleHeight: Int = 0
    private var mapClickListener: c_2.d_2? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The 73x35 dp box is converted to pixels here because resources are needed; at density
        // 2.0 it is 146x70 px.
        googleHeight = (35 * this.resources.displayMetrics.density).toInt()
        googleWidth = (73 * this.resources.displayMetrics.density).toInt()

        val view = super.onCreateView(layoutInflater, container, savedInstanceState)!!
        // Size is known only after layout, so padding is recomputed on every global layout pass.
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

    private fun getGooglePaddingBottom(): Int {
        // Bottom padding leaves only googleHeight pixels of map visible; with height 400 and
        // googleHeight 70 it is 330.
        return heigth - googleHeight
    }

    private fun getGooglePaddingLeft(): Int {
        return widht - googleWidth
    }

    /**
     * Settings, padding and the pin are applied only once the map exists, since all of them need
     * it.
     */
    override fun onMapReady(googleMap: c_2) {
        map = googleMap
        map!!.d().a(true)
        map!!.d().d(false)
        map!!.d().e(false)
        map!!.d().b(false)
        map!!.d().c(false)
        map!!.a(this)
        map!!.a(false)
        updateMapPadding()
        // If setLocation ran before the map was ready, the stored coordinates are dropped here.
        dropPin()
        // A listener set after this call is not applied until the next onMapReady.
        if (mapClickListener != null) {
            map!!.a(mapClickListener)
        }
    }

    private fun updateMapPadding() {
        if (map != null) {
            map!!.a(getGooglePaddingLeft(), 0, 0, getGooglePaddingBottom())
        }
    }

    private fun dropPin() {
        if (validBounds(lat, lon) && map != null) {
            updateMapPadding()
            val latLng = LatLng(lat, lon)
            val markerOptions = MarkerOptions()
            markerOptions.a(latLng)
            // The old pin goes, so only the current location shows.
            map!!.clear()
            map!!.a(markerOptions)
            adjustForPadding(map!!, lat, lon)
        }
    }

    // Moves the camera target by half of the span covered by the map padding
    private fun adjustForPadding(map: c_2, lat: Double, lon: Double) {
        val proj = map.c()
        val zero = Point(0, 0)
        val padding = Point(getGooglePaddingLeft(), getGooglePaddingBottom())
        val topLeft = proj.a(zero)
        val bottomRight = proj.a(padding)
        val lonDiff = bottomRight.f - topLeft.f
        // Degrees per pixel of the left padding; this divides by zero when the view is exactly
        // googleWidth wide.
        val pixelWidth = lonDiff / getGooglePaddingLeft()
        val lonShift = getGooglePaddingBottom() * pixelWidth
        // Half of each span is added so the pin sits centred in the small unpadded corner.
        val modifiedLat = lat + (lonShift / 2)
        val modifiedLon = lon + (lonDiff / 2)
        val cameraUpdate =
            com.google.android.gms.maps.b.a(LatLng(modifiedLat, modifiedLon), 15f)
        map.b(cameraUpdate)
    }

    private fun validBounds(lat: Double, lon: Double): Boolean {
        return (lat >= -90
                && lat <= 90)
                && (lon >= -180
                && lon <= 180)
    }

    override fun setLocation(lat: Double, lon: Double) {
        this.lat = lat
        this.lon = lon
        // Each call asks for the map again; the pin then replaces the old one.
        getMapAsync(this)

    }

    fun setOnMapClickListener(mapClickListener: c_2.d_2?) {
        this.mapClickListener = mapClickListener
    }
}
