package com.sydato.android.app.activity.video

import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.sydato.android.R
import com.sydato.module_common.activity.ObservableActivity

/**
 * Plays the video page whose URL comes in the Intent (EXTRA_URL), with a progress indicator until
 * the page reports ready, and a notice when it reports an error.
 */
class VideoPlayerActivity : ObservableActivity(), VideoPlayerView.VideoListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.video_player_view)
        val videoPlayerView = findViewById<VideoPlayerView>(R.id.videoPlayerView)
        activityObservable.register(videoPlayerView.getLifeCycleObserver())
        videoPlayerView.registerListener(this)
        intent.getStringExtra(EXTRA_URL)?.let { videoPlayerView.loadUrl(it) }
    }

    override fun onLoaded() {
        findViewById<View>(R.id.progress).visibility = View.GONE
    }

    override fun onError() {
        findViewById<View>(R.id.progress).visibility = View.GONE
        Toast.makeText(this, R.string.VIDEO_CANNOT_PLAY, Toast.LENGTH_SHORT).show()
    }

    companion object {
        const val EXTRA_URL = "url"
    }
}
