package com.sydato.ui.component

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * A text field drawn in a box; the layout gives the box as its background.
 */
class TextFieldBoxEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs)
