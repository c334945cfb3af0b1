package com.sydato.android.mapview

import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.View

import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.c_2
import com.google.android.gms.maps.d_2
import com.google.android.gms.maps.e_2
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

class GoogleLocationView : MapView, LocationView, e_2, c_2.e_2 {

    private var locationShown = false
    /**
     * locationSet records a request that arrived before the map was ready; locationShown stops a
     * second pin from onMapReady.
     */
    private var locationSet = false
    // Out-of-range defaults, so no pin is dropped until a location is set
    private var lat = 91.0
    private var lon = 181.0
    private var map: c_2? = null
    private var heigth: Int = 0
    private var widht: Int = 0
    private val googleHeight = (35 * this.resources.displayMetrics.density).toInt()
    private val googleWidth = (73 * this.resources.displayMetrics.density).toInt()
    private var mapClickListener: c_2.d_2? = null

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        // Maps must be initialised before the map is requested.
        d_2.a(context)
        getMapAsync(this)
        // Stays hidden until a valid pin is dropped, so an empty map is never shown.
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

    override fun onMapReady(googleMap: c_2) {
        map = googleMap
        map!!.d().a(true)
        map!!.d().d(false)
        map!!.d().e(false)
        map!!.d().b(false)
        map!!.d().c(false)
        map!!.a(false)
        map!!.a(this)
        updateMapPadding()

        // Covers setLocation having been called before onMapReady.
        if (locationSet && !locationShown) {
            dropPin()
        }
        if (mapClickListener != null) {
            map!!.a(mapClickListener)
        }
    }

    /**
     * Sizes come from measurement instead of a layout listener; padding follows every re-measure.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        heigth = measuredHeight
        widht = measuredWidth
        updateMapPadding()
    }

    private fun updateMapPadding() {
        if (map != null) {
            map!!.a(getGooglePaddingLeft(), 0, 0, getGooglePaddingBottom())
        }
    }

    private fun dropPin() {
        if (validBounds(lat, lon) && map != null) {
            locationShown = true
            updateMapPadding()
            visibility = View.VISIBLE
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
        // Divides by zero when the measured width equals googleWidth.
        val pixelWidth = lonDiff / getGooglePaddingLeft()
        val lonShift = getGooglePaddingBottom() * pixelWidth
        // Offsets by half of each span to centre the pin in the unpadded area.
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
        locationSet = true
        // Does nothing until the map is ready; onMapReady then drops the pin because locationSet
        // is true.
        dropPin()
    }

    fun setOnMapClickListener(mapClickListener: c_2.d_2?) {
        this.mapClickListener = mapClickListener
    }
}
