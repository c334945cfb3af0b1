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

    override fun onShowCustomView(paramView: View, paramCustomViewCallback: WebChromeClient.CustomViewCallback) {
        if (this.mCustomView != null) {
            this.onHideCustomView()
        } else {
            this.mCustomView = paramView
            this.mOriginalSystemUiVisibility = (this.context as Activity).window.decorView.systemUiVisibility
            this.mOriginalOrientation = (this.context as Activity).requestedOrientation
            this.mCustomViewCallback = paramCustomViewCallback
            ((this.context as Activity).window.decorView as FrameLayout)
                    .addView(this.mCustomView, FrameLayout.LayoutParams(-1, -1))
            (this.context as Activity).window.decorView
                    .systemUiVisibility = 3846
        }
    }
}
