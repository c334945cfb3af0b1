package com.sydato.ui.component

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar

/**
 * A spinning progress indicator over a dimmed area; shown while work is under way. It takes the
 * touches meant for what lies below it.
 */
class ComponentProgressIndeterminateOverlay @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    init {
        setBackgroundColor(Color.argb(0x80, 0xFF, 0xFF, 0xFF))
        isClickable = true
        val progress = ProgressBar(context)
        progress.isIndeterminate = true
        addView(progress, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }
}
