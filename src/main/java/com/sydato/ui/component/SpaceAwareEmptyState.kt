/*
 * Reads the layout's src and text attributes once, at construction, into an icon view and a title
 * view that it adds itself. After that, only the title can be changed.
 */
package com.sydato.ui.component

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * An empty state: an icon above a title, centred. The layout gives them as android:src and
 * android:text; setTitle changes the title.
 */
class SpaceAwareEmptyState @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val icon = ImageView(context)
    private val title = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        title.gravity = Gravity.CENTER
        // Indexes 0 and 1 below follow the order of this attribute array, and a missing attribute
        // gives a null drawable or text.
        val attributes = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.src, android.R.attr.text))
        try {
            icon.setImageDrawable(attributes.getDrawable(0))
            title.text = attributes.getText(1)
        } finally {
            attributes.recycle()
        }
        addView(icon, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(title, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun setTitle(text: CharSequence?) {
        title.text = text
    }
}
