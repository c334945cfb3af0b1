package com.sydato.android.app.activity.video

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.sydato.android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class VideoPlayerTest {

    private val url = "https://player.example.org/watch/42"

    /**
     * Returns an activity that has already gone through setup(), which runs create, start and
     * resume.
     */
    private fun start(): VideoPlayerActivity = controller().get()

    /**
     * The intent carries EXTRA_URL, the only input the activity gets; controller() is kept
     * separate so a test can drive later lifecycle steps itself.
     */
    private fun controller() = Robolectric.buildActivity(VideoPlayerActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity::class.java).putExtra(VideoPlayerActivity.EXTRA_URL, url)).setup()

    private val VideoPlayerActivity.webView: WebView get() = findViewById(R.id.webView)
    private val VideoPlayerActivity.progress: View get() = findViewById(R.id.progress)
    /**
     * Returns shouldOverrideUrlLoading's answer: true means the activity took the link and the
     * WebView will not load it, and false lets the WebView load it.
     */
    private fun VideoPlayerActivity.follow(link: String) = shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, link)

    @Test
    fun playerLoadsThePageReportsReadyAndBlocksOtherHosts() {
        val activity = start()
        // The URL from the intent is loaded as soon as setup ends.
        assertEquals(url, shadowOf(activity.webView).lastLoadedUrl)

        assertEquals(View.VISIBLE, activity.progress.visibility)
        assertTrue(activity.follow("gbplayer://onReady"))
        assertEquals(View.GONE, activity.progress.visibility)

        // A link to a different host is swallowed and reported with the UNSUPPORTED_FEATURE toast.
        assertTrue(activity.follow("https://elsewhere.example.com/page"))
        assertEquals(activity.getString(R.string.UNSUPPORTED_FEATURE), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun linksOnTheSameHostLoadZoomIsBlockedSilentlyAndErrorsAreReported() {
        val activity = start()
        // The host is compared without regard to case, so the upper-case copy of the player host
        // still loads in place.
        assertFalse(activity.follow("https://PLAYER.example.org/watch/43"))
        // Zoom links are consumed like other foreign hosts, but no toast is counted afterwards.
        assertTrue(activity.follow("https://us02web.zoom.us/j/1"))
        assertEquals(0, ShadowToast.shownToastCount())
        // An error callback hides the progress view just as onReady does, and it also shows
        // VIDEO_CANNOT_PLAY.
        assertTrue(activity.follow("gbplayer://onError"))
        assertEquals(View.GONE, activity.progress.visibility)
        assertEquals(activity.getString(R.string.VIDEO_CANNOT_PLAY), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun offlineShowsTheEmptyStateOnlyBeforeAPageShowed() {
        // Both branches run with a fresh activity, so the state left by the first pass cannot leak
        // into the second.
        for (pageShown in listOf(true, false)) {
            val activity = start()
            val client = shadowOf(activity.webView).webViewClient
            if (pageShown) client.onPageFinished(activity.webView, url)
            // A null active network makes the activity's connectivity check see the device as
            // offline.
            shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)

            client.onReceivedError(activity.webView, -2, "offline", url)

            // With a page already finished, the WebView stays visible and the empty state stays
            // hidden; without one, the reverse holds.
            assertEquals(if (pageShown) View.GONE else View.VISIBLE, activity.findViewById<View>(R.id.emptyWifiView).visibility)
            assertEquals(if (pageShown) View.VISIBLE else View.GONE, activity.webView.visibility)
        }
    }

    @Test
    fun fullScreenClientShowsAndHidesTheCustomViewAlsoAfterAResume() {
        val controller = controller()
        val activity = controller.get()
        // The cast fails the test if the activity installs any other chrome client.
        val chrome = shadowOf(activity.webView).webChromeClient as FullScreenWebChromeClient
        val decor = activity.window.decorView as ViewGroup
        val video = View(activity)
        var hidden = 0
        // No default poster is served before a custom view has been shown.
        assertNull(chrome.defaultVideoPoster)

        chrome.onShowCustomView(video, WebChromeClient.CustomViewCallback { hidden++ })
        // Idling runs the work that onShowCustomView posts to the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        // The video view is attached straight to the window's decor view.
        assertSame(decor, video.parent)
        assertEquals(3846, decor.systemUiVisibility)
        assertNotNull(chrome.defaultVideoPoster)

        // The chrome client is fetched again after pause and resume, so hiding must work with
        // whichever client the WebView holds then.
        controller.pause().resume()
        (shadowOf(activity.webView).webChromeClient as FullScreenWebChromeClient).onHideCustomView()
        assertNull(video.parent)
        // Hiding detaches the video and calls the CustomViewCallback exactly once.
        assertEquals(1, hidden)
    }
}
