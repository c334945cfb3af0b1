package com.sydato.android.home.guide_download

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.sydato.android.R
import com.sydato.persistence.guideset.guide.GuideSummary

/**
 * Shows the download details of the guide whose summary comes in the Intent as JSON (EXTRA_GUIDE).
 * Inflating the layout initialises the map (DownloadDetailsView.onFinishInflate).
 */
class GuideDownloadActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.download_details_view)
        val guide = Gson().fromJson(intent.getStringExtra(EXTRA_GUIDE), GuideSummary::class.java)
        findViewById<DownloadDetailsView>(R.id.downloadDetailsView).bindObject(GuideDownloadData(guide))
    }

    companion object {
        const val EXTRA_GUIDE = "guide"
    }
}
