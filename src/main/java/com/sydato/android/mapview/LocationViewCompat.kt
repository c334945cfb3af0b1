/*
 * Wraps a location display that is either a GoogleLocationFragment or, without Google Play
 * services, an EmptyLocationView. One of the initialize methods must run first to pick the target;
 * setLocation then forwards to it, and map taps come back through onMapClick to the click listener
 * stored on this layout.
 */
package com.sydato.android.mapview

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.common.GooglePlayServicesUtil
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng

class LocationViewCompat : FrameLayout, GoogleMap.OnMapClickListener {

    /**
     * setOnClickListener is overridden to store here, so this listener only fires for map taps.
     */
    private var clickListener: OnClickListener? = null
    private var googleLocationView: GoogleLocationFragment? = null
    private var locationView: LocationView? = null

    constructor(context: Context?) : super(context!!)
    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs)

    /**
     * Needs an AppCompatActivity holding a GoogleLocationFragment with id googleLocationView;
     * otherwise the cast or the !! throws.
     */
    fun initialize(context: Context) {
        if (isGooglePlayServicesEnabled(context)) {
            val locationView = (context as AppCompatActivity).supportFragmentManager.findFragmentById(R.id.googleLocationView) as GoogleLocationFragment?
            this.googleLocationView = locationView
            this.locationView = locationView
            locationView!!.setOnMapClickListener(this)
        } else {
            showEmptyView()
        }
    }

    fun initialize(context: Context, googleLocationView: GoogleLocationFragment?) {
        if (isGooglePlayServicesEnabled(context)) {
            this.googleLocationView = googleLocationView
            this.locationView = googleLocationView
            // A null fragment throws here when services are available.
            googleLocationView!!.setOnMapClickListener(this)
        } else {
            showEmptyView()
        }
    }

    fun onCreate(savedInstanceState: Bundle?) {
    }

    fun onResume() {
    }

    fun onPause() {
    }

    fun onDestroy() {
    }

    /**
     * False before initialize, when locationView is still null.
     */
    fun isEmptyLocationView(): Boolean{
        return locationView is EmptyLocationView
    }

    /**
     * The tapped position is discarded; the listener receives this layout itself.
     */
    override fun onMapClick(latLng: LatLng) {
        if (this.clickListener != null) {
            this.clickListener!!.onClick(this)
        }
    }

    /**
     * Before initialize both fields are null and the else branch throws.
     */
    fun setLocation(lat: Double, lon: Double) {
        if (this.locationView != null) {
            this.locationView!!.setLocation(lat, lon)
        } else {
            this.googleLocationView!!.setLocation(lat, lon)
        }
    }

    override fun setOnClickListener(clickListener: OnClickListener?) {
        this.clickListener = clickListener
    }

    /**
     * GONE hides the whole layout, including the added empty view.
     */
    private fun showEmptyView() {
        visibility = View.GONE
        val emptyView = EmptyLocationView(context)
        addView(emptyView)
        this.locationView = emptyView
        this.googleLocationView = null
    }

    fun hideLocationViewCompat() {
    }

    companion object {
        /**
         * Any exception thrown by the availability check makes this return false.
         */
        private fun isGooglePlayServicesEnabled(context: Context): Boolean {
            return try {
                // 0 means Google Play services are available
                GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == 0
            } catch (e: Exception) {
                false
            }
        }
    }
}
