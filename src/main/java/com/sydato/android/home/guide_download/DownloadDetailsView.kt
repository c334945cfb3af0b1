/*
 * Shows the details screen for one guide download and fills its child views from the same data.
 * After inflation it sets up the map and routes taps on the map or the location row to a native
 * maps app. Each bind passes the data to the header, description, location and download-button
 * views, and shows the map only when the guide has a venue.
 */
package com.sydato.android.home.guide_download

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.View.OnClickListener
import android.widget.LinearLayout
import com.sydato.android.R
import com.sydato.android.mapview.LocationViewCompat
import com.sydato.android.util.GoogleMapsUtil
import com.sydato.bindableadapter.Bindable

class DownloadDetailsView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs), OnClickListener, Bindable<GuideDownloadData> {

    /**
     * Set by bindObject and read by handleMapClick, so a tap before any bind throws
     * UninitializedPropertyAccessException.
     */
    lateinit var guide: GuideDownloadData

    override fun onFinishInflate() {
        super.onFinishInflate()
        val mapView: LocationViewCompat = findViewById(R.id.locationMap)
        // The map is initialized once here, before any setLocation call that bindObject makes.
        mapView.initialize(context)
        mapView.setOnClickListener(this)
        findViewById<View>(R.id.detailsLocation).setOnClickListener(this)
    }

    override fun bindObject(data: GuideDownloadData) {
        guide = data

        // This local shadows the field and holds the inner guide object for the venue checks
        // below.
        val guide = guide.guide

        val detailsHeader = findViewById<DownloadDetailsHeaderView>(R.id.detailsHeader)
        detailsHeader.bindObject(data)

        val description = findViewById<DownloadDescriptionView>(R.id.detailsDescription)
        description.bindObject(data)

        val location = findViewById<DownloadLocationView>(R.id.detailsLocation)
        location.bindObject(data)

        val downloadButtonView = findViewById<DownloadButton>(R.id.downloadButtonView)
        downloadButtonView.bindObject(data)

        // With no venue the map is GONE and can't be tapped, but the location row still opens
        // maps.
        if (guide.venue == null) {
            findViewById<LocationViewCompat>(R.id.locationMap).visibility = View.GONE
        } else {
            findViewById<LocationViewCompat>(R.id.locationMap).visibility = View.VISIBLE
            val latitude = guide.venue!!.latitude
            val longitude = guide.venue!!.longitude
            findViewById<LocationViewCompat>(R.id.locationMap).setLocation(latitude, longitude)
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            // Both ids lead to the same handler.
            R.id.locationMap -> handleMapClick()
            R.id.detailsLocation -> handleMapClick()
        }
    }

    private fun handleMapClick() {
        GoogleMapsUtil.startNativeMap(context, guide.guide)
    }

}
