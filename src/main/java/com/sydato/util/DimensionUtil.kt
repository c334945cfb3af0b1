package com.sydato.util

import android.content.Context

object DimensionUtil {

    /**
     * Density-independent pixels to whole screen pixels, rounded.
     */
    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
