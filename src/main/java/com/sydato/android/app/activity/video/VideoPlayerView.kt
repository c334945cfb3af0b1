/*
 * Wraps an inflated WebView and a no-connection empty state to play a video page. onFinishInflate
 * configures the WebView, attaches a full-screen chrome client built from the Activity context,
 * and installs a client that reports load and error events to the registered listener and filters
 * navigation. loadUrl records the page's host so that later links can be compared against it. The
 * host must forward its lifecycle through the observer from getLifeCycleObserver so the WebView is
 * paused, resumed, saved, restored and destroyed along with the activity.
 */
package com.sydato.android.app.activity.video

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.Toast
import com.sydato.android.R
import com.sydato.module_common.ActivityDelegate
import com.sydato.ui.component.SpaceAwareEmptyState
import com.sydato.util.NetworkUtil

class VideoPlayerView(context: Context, attrs: AttributeSet?)
    : FrameLayout(context, attrs) {

    interface VideoListener {
        fun onLoaded()
        fun onError()
    }

    private var listener: VideoListener? = null
    /**
     * Set once any page finishes loading, and after that, errors no longer swap in the empty
     * state.
     */
    private var hasLoadedPage: Boolean = false
    private var originalUrl: Uri? = null
    // One client for the view's life, so a resume keeps the full-screen view it shows.
    private var chromeClient: FullScreenWebChromeClient? = null

    private val webView: WebView
        get() = findViewById(R.id.webView)

    private val emptyWifiView: SpaceAwareEmptyState
        get() = findViewById(R.id.emptyWifiView)

    fun registerListener(listener: VideoListener) {
        this.listener = listener
    }

    @SuppressLint("JavascriptInterface")
    private fun setupWebViewSettings() {
        // JavaScript must stay on for the performClick bridge below to be callable, and the cache
        // is disabled so every load goes to the network.
        webView.settings.javaScriptEnabled = true
        webView.settings.setSupportMultipleWindows(false)
        webView.settings.mediaPlaybackRequiresUserGesture = false
        webView.settings.setAppCacheEnabled(false)
        webView.settings.cacheMode = (WebSettings.LOAD_NO_CACHE)
        webView.isHorizontalScrollBarEnabled = false
        webView.isVerticalScrollBarEnabled = false
        // Taking focus on touch lets the page receive input, and returning false leaves the
        // WebView to handle the touch as usual.
        webView.setOnTouchListener(object: View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {

                when (event.action) {
                    MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP -> if (!v.hasFocus()) {
                        v.requestFocus()
                    }
                }

                return false
            }
        });

        // Exposed to page script as the object named ok. performClick opens the URL in a browsable
        // external activity, clearing the component and selector so the intent resolves by its
        // data alone, and does nothing if no app can handle it.
        webView.addJavascriptInterface(object : Any() {
            @JavascriptInterface
            fun performClick(url: String) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                intent.component = null
                intent.selector = null
                if (intent.resolveActivity(context.packageManager) != null) {
                    context.startActivity(intent)
                }
            }
        }, "ok")
    }

    private fun showEmptyStateIfNeeded() {
        // Swaps in the empty state only when offline and nothing has loaded yet, so a failing
        // sub-resource on a page already shown leaves that page visible.
        if (!NetworkUtil.isNetworkAvailable(context) && !hasLoadedPage) {
            emptyWifiView.visibility = View.VISIBLE
            webView.visibility = View.GONE
            webView.destroy()
        }
    }

    private val lifeCycleObserver = object : ActivityDelegate.Observer {
        override fun onSaveInstanceState(outState: Bundle) {
            super.onSaveInstanceState(outState)
            webView.saveState(outState)
        }

        override fun onDestroy() {
            super.onDestroy()
            webView.clearCache(true)
            webView.destroy()
        }

        override fun onPause() {
            super.onPause()
            webView.onPause()
        }

        override fun onResume() {
            super.onResume()
            webView.setWebChromeClient(chromeClient)
            webView.onResume()
        }

        override fun onRestoreInstanceState(inState: Bundle) {
            super.onRestoreInstanceState(inState)
            webView.restoreState(inState)
        }
    }

    fun getLifeCycleObserver(): ActivityDelegate.Observer {
        return lifeCycleObserver
    }

    fun loadUrl(url: String) {
        originalUrl = Uri.parse(url)
        webView.loadUrl(url)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        setupWebViewSettings()

        // The chrome client casts its context to Activity, so a wrapped context is unwrapped by
        // one level; if neither branch applies, the client stays null.
        if (context is Activity) {
            chromeClient = FullScreenWebChromeClient(context)
        } else if (context is ContextWrapper) {
            chromeClient = FullScreenWebChromeClient((context as ContextWrapper).baseContext)
        }
        webView.setWebChromeClient(chromeClient)

        webView.setWebViewClient(object : WebViewClient() {

            override fun onPageFinished(view: WebView, url: String) {
                listener?.onLoaded()
                hasLoadedPage = true
            }

            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                listener?.onError()
                showEmptyStateIfNeeded()
            }

            @TargetApi(23)
            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                // The newer callback funnels into the legacy overload, so both paths notify the
                // listener and check the empty state.
                onReceivedError(view, error.errorCode, error.description.toString(), request.url.toString())
            }

            // HTTP errors check the empty state but do not notify the listener.
            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                showEmptyStateIfNeeded()
            }

            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                return shouldOverrideUrlLoading(view, request.url.toString())
            }

            override fun shouldOverrideUrlLoading(view: WebView, urlString: String): Boolean {
                val uri = Uri.parse(urlString)

                // Intercept gbplayer:// callbacks from the player page
                if (uri.scheme?.contains("gbplayer", false) == true) {
                    uri.host?.let {
                        when (it) {
                            "onReady" -> listener?.onLoaded()
                            "onError" -> listener?.onError()
                            else -> {
                            }
                        }
                    }

                    return true
                }

                // http(s) links on the original host load in place; others are blocked, with a notice unless they go to Zoom
                if (uri.scheme == "http" || uri.scheme == "https") {
                    // Hosts compare case-insensitively, e.g. with originalUrl on Example.com, a
                    // link to example.com/next loads in place.
                    val isSameDomain = uri.host?.toLowerCase() == originalUrl?.host?.toLowerCase()
                    val isZoomUrl = uri.host!!.toLowerCase().contains("zoom.us", false)

                    if (!isSameDomain) {

                        if (!isZoomUrl) {
                            Toast.makeText(context, R.string.UNSUPPORTED_FEATURE, Toast.LENGTH_SHORT).show()
                        }
                        // Returning true stops the WebView from loading the off-host link.
                        return true
                    }
                }

                // Returning false lets the WebView load the URL itself, which covers same-host
                // http(s) links and every other scheme.
                return false

            }

        })
    }
}
