/*
 * Shows a web page's full-screen video view by laying it over the activity's decor view, then
 * restores the screen afterward. onShowCustomView saves the current system UI flags, the requested
 * orientation and the WebView's callback before it adds the view and switches to immersive full
 * screen. onHideCustomView removes the view, puts the saved values back and tells the WebView the
 * view is gone. Both methods cast the context, so it must be an Activity whose decor view is a
 * FrameLayout.
 */
package com.sydato.android.app.activity.video

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.webkit.WebChromeClient
import android.widget.FrameLayout
import com.sydato.android.R

class FullScreenWebChromeClient(private val context: Context) : WebChromeClient() {
    protected var mFullscreenContainer: FrameLayout? = null
    private var mOriginalOrientation: Int = 0
    private var mCustomViewCallback: WebChromeClient.CustomViewCallback? = null
    private var mOriginalSystemUiVisibility: Int = 0
    private var mCustomView: View? = null

    /**
     * The bundled poster is decoded again on every call while a custom view is showing.
     */
    override fun getDefaultVideoPoster(): Bitmap? {
        return if (this.mCustomView == null) {
            null
        } else {
            BitmapFactory.decodeResource(context.applicationContext.resources, R.drawable.default_video_poster)
        }
    }

    override fun onHideCustomView() {
        ((this.context as Activity).window.decorView as FrameLayout).removeView(this.mCustomView)
        this.mCustomView = null
        (this.context as Activity).window.decorView.systemUiVisibility = this.mOriginalSystemUiVisibility
        (this.context as Activity).requestedOrientation = this.mOriginalOrientation
        this.mCustomViewCallback!!.onCustomViewHidden()
        this.mCustomViewCallback = null
    }

    override fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback) {
        // A show request that arrives while a view is already up only hides the current one, and
        // the new view is not added.
        if (this.mCustomView != null) {
            this.onHideCustomView()
        } else {
            this.mCustomView = view
            this.mOriginalSystemUiVisibility = (this.context as Activity).window.decorView.systemUiVisibility
            this.mOriginalOrientation = (this.context as Activity).requestedOrientation
            this.mCustomViewCallback = callback
            ((this.context as Activity).window.decorView as FrameLayout)
                    .addView(this.mCustomView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            (this.context as Activity).window.decorView
                    .systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_IMMERSIVE)
        }
    }
}
