package com.sydato.ui.util

import android.content.Context
import androidx.core.content.ContextCompat

object AppThemeUtil {

    /**
     * The colour resource's value, as the context's theme resolves it.
     */
    @JvmStatic
    fun getColor(context: Context, colorRes: Int): Int = ContextCompat.getColor(context, colorRes)
}
