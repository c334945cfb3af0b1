package com.sydato.android.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.sydato.persistence.guideset.guide.GuideSummary

object GoogleMapsUtil {

    /**
     * Opens the guide's venue in the phone's maps app, pinned under the venue's name. A guide
     * without a venue has nowhere to show.
     */
    @JvmStatic
    fun startNativeMap(context: Context, guide: GuideSummary) {
        val venue = guide.venue ?: return
        val position = "${venue.latitude},${venue.longitude}"
        val uri = Uri.parse("geo:$position?q=$position(${Uri.encode(venue.name ?: guide.name)})")
        context.startActivity(Intent(Intent.ACTION_VIEW, uri))
    }
}
