package com.sydato.android.home.guide_download

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.sydato.bindableadapter.Bindable

/**
 * The venue's name above its address; gone, like the map, when the guide has no venue.
 */
class DownloadLocationView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs),
    Bindable<GuideDownloadData> {

    override fun bindObject(data: GuideDownloadData) {
        val venue = data.guide.venue
        visibility = if (venue == null) View.GONE else View.VISIBLE
        text = listOfNotNull(venue?.name, venue?.address).joinToString("\n")
    }
}
