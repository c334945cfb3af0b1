/*
 * Small static helpers for the scroller: converting dp to pixels, reading the theme's accent
 * color, and judging whether a color reads as bright.
 */
package com.sydato.materialscroller

import android.content.Context
import android.os.Build
import android.util.TypedValue
import androidx.annotation.ColorInt
import androidx.core.graphics.ColorUtils

object Util {

    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int {
        // toInt truncates, e.g. density 2.75 × 3 dp = 8.25 gives 8 px.
        return (context.resources.displayMetrics.density * dp).toInt()
    }

    @JvmStatic
    @ColorInt
    fun getThemeColorAccent(context: Context): Int {
        val typedValue = TypedValue()

        val colorAccentAttr = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            android.R.attr.colorAccent
        } else {
            // Before API 21, looks up an app-defined colorAccent attribute by name.
            context.resources.getIdentifier("colorAccent", "attr", context.packageName)
        }

        context.theme.resolveAttribute(colorAccentAttr, typedValue, true)
        return typedValue.data
    }

    @JvmStatic
    fun isBright(@ColorInt color: Int): Boolean {
        return ColorUtils.calculateLuminance(color) > .5
    }


}
