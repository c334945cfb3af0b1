package com.sydato.ui.component

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * A thin divider line between rows; the layout gives its height and colour.
 */
class Keyline @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs)
