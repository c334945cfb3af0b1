/*
 * A text view whose setLocation ignores its input; LocationViewCompat adds one when Google Play
 * services cannot be used.
 */
package com.sydato.android.mapview

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

class EmptyLocationView : AppCompatTextView, LocationView {

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    override fun setLocation(lat: Double, lon: Double) {}

}
