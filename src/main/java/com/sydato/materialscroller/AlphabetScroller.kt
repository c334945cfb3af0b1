/*
 * Places a Scroller strip on the end edge and an AlphabetBubble tip inside a FrameLayout, and
 * moves the tip from the Scroller's drag callbacks. Both children are built from the same
 * attribute set. setRecyclerView binds both to one RecyclerView and detach releases both. The
 * Scroller reports touch y through its Listener, and touchYToTipY places the bubble above the
 * finger while keeping it between the margins.
 */
package com.sydato.materialscroller

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.ColorInt
import androidx.recyclerview.widget.RecyclerView

/**
 * AlphabetScroller is a self-sustained View that provides scrolling and alphabet guide (tip) for
 * RecyclerView.
 *
 * Attach it with setRecyclerView; the tip text comes from the RecyclerView's adapter when that
 * adapter implements CategoryProvider.
 */
open class AlphabetScroller(context: Context, set: AttributeSet?) : FrameLayout(context, set), Scroller.Listener {

    /**
     * Gap between the finger and the bubble's bottom edge while the tip follows a drag.
     */
    private val OFFSET: Int = Util.dpToPx(context, 28f)

    private val tipMargin: Int

    private val alphabetBubble: AlphabetBubble
    val scroller: Scroller

    init {
        scroller = Scroller(context, set)
        val scrollerParams = FrameLayout.LayoutParams(
            /* width = */ Util.dpToPx(context, 26f),
            /* height = */ ViewGroup.LayoutParams.MATCH_PARENT
        )
        scrollerParams.gravity = Gravity.END
        scroller.setListener(this)

        // Top and bottom limit for the tip, used both as layout margins and as the clamp bounds.
        tipMargin = Util.dpToPx(context, 20f)
        alphabetBubble = AlphabetBubble(context, set)
        // Hidden until a drag shows it through onShowTip.
        alphabetBubble.visibility = View.GONE

        val alphabetParams = FrameLayout.LayoutParams(
            /* width = */ ViewGroup.LayoutParams.WRAP_CONTENT,
            /* height = */ ViewGroup.LayoutParams.WRAP_CONTENT
        )
        alphabetParams.gravity = Gravity.END or Gravity.TOP
        alphabetParams.topMargin = tipMargin
        alphabetParams.bottomMargin = tipMargin
        // Start and end margins equal the scroller strip width, so the bubble stays clear of the
        // strip in either layout direction.
        alphabetParams.leftMargin = scrollerParams.width
        alphabetParams.rightMargin = scrollerParams.width

        addView(alphabetBubble, alphabetParams)
        // It is added after the bubble, so the scroller is drawn above it.
        addView(scroller, scrollerParams)
    }

    private fun clamp(value: Float, min: Float, max: Float): Float {
        return Math.max(min, Math.min(value, max))
    }

    private fun touchYToTipY(touchY: Float): Float {
        // Example: touchY 500, OFFSET 56 and bubble height 160 give 284; a touch near the top
        // gives a negative value, which the clamp raises to tipMargin.
        return clamp(touchY - OFFSET - alphabetBubble.height,
                tipMargin.toFloat(), (height - alphabetBubble.height - tipMargin).toFloat())
    }

    fun detach() {
        scroller.detach()
        alphabetBubble.detach()
    }

    // ===================
    // == Inherit Views ==
    // ===================

    override fun onHideTip() {
        alphabetBubble.visibility = View.GONE
    }

    override fun onMoveTip(y: Float) {
        alphabetBubble.y = touchYToTipY(y)
    }

    override fun onShowTip(y: Float) {
        alphabetBubble.y = touchYToTipY(y)
        alphabetBubble.visibility = View.VISIBLE
    }

    open fun setBubbleColor(@ColorInt color: Int) {
        alphabetBubble.setBubbleColor(color)
    }

    open fun setGrabberColor(@ColorInt color: Int) {
        scroller.setGrabberColor(color)
    }

    fun setRecyclerView(recyclerView: RecyclerView) {
        scroller.setRecyclerView(recyclerView)
        alphabetBubble.setRecyclerView(recyclerView)
    }

    fun setTextColor(@ColorInt color: Int) {
        alphabetBubble.setTextColor(color)
    }

    fun setTrackColor(@ColorInt color: Int) {
        scroller.setTrackColor(color)
    }
}
