package com.sydato.android.app.activity.video

import android.os.Bundle
import com.sydato.android.R
import com.sydato.module_common.activity.ObservableActivity

/**
 * Plays the video page whose URL comes in the Intent (EXTRA_URL).
 */
class VideoPlayerActivity : ObservableActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.video_player_view)
        val videoPlayerView = findViewById<VideoPlayerView>(R.id.videoPlayerView)
        activityObservable.register(videoPlayerView.getLifeCycleObserver())
        intent.getStringExtra(EXTRA_URL)?.let { videoPlayerView.loadUrl(it) }
    }

    companion object {
        const val EXTRA_URL = "url"
    }
}
