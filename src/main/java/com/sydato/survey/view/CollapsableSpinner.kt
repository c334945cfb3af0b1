package com.sydato.survey.view

import android.content.Context
import android.util.AttributeSet
import android.widget.Spinner

/**
 * A Spinner whose rows handle their own clicks: the card then calls onDetachedFromWindow, which
 * Spinner uses to dismiss its open dropdown, to close it.
 */
class CollapsableSpinner(context: Context, attrs: AttributeSet) : Spinner(context, attrs) {

    public override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }
}
