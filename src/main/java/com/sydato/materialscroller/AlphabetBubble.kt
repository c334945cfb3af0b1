/*
 * Draws a speech-bubble-shaped label behind its text and keeps that text in step with a
 * RecyclerView. setRecyclerView registers a scroll listener that writes the adapter's category for
 * the first fully visible item into the text, and setText hides the view whenever that text is
 * empty. The bubble outline is rebuilt in updateBubbleBounds from the current size and layout
 * direction on every measure, layout and invalidate, and onDraw then fills it under the text.
 * Visibility requests from outside are kept in originalVisibility, so an empty text can force GONE
 * without losing them.
 */
package com.sydato.materialscroller

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A TextView that draws bubble-like UI for AlphabetScroller.
 */
class AlphabetBubble(
    context: Context,
    set: AttributeSet?
) : AppCompatTextView(context, set) {

    /**
     * Fill color of the bubble; when no text color attribute is given it also decides the text
     * color.
     */
    @ColorInt
    private var bubbleColor: Int = 0

    private val paint: Paint
    /**
     * Corner radius of the bubble outline, and also the side length of the square corner patch.
     */
    private val radius: Int
    /**
     * Inset on every side between the view bounds and the bubble, which leaves room for the
     * shadow; the minimum width and height each add it twice.
     */
    private val shadowOffset: Int

    /**
     * Reused on each bounds update so that drawing allocates nothing: path is the outline, bubble
     * the inset round rect and corner the square patch.
     */
    private var path = Path()
    private var bubble = RectF()
    private var corner = RectF()

    private var layoutManager: LinearLayoutManager? = null

    /**
     * Visibility last requested through setVisibility, restored when the text becomes non-empty;
     * its starting value 0 equals View.VISIBLE.
     */
    private var originalVisibility: Int = 0

    private var provider: CategoryProvider? = null
    private var recyclerView: RecyclerView? = null

    /**
     * Sets the bubble text to the category of the first fully visible item. The position is -1
     * when no item is fully visible, and then the previous text is kept, as it is when the
     * adapter is no CategoryProvider.
     */
    private val onScrollListener = object : RecyclerView.OnScrollListener() {
        private var position: Int = 0
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // layoutManager is assigned in setRecyclerView before this listener is registered.
            position = layoutManager!!.findFirstCompletelyVisibleItemPosition()
            if (position >= 0) {
                provider?.let { text = it.getCategoryForPosition(position) }
            }
        }
    }

    init {
        val attributes = context.obtainStyledAttributes(set, R.styleable.AlphabetBubble)
        try {
            // A missing attribute falls back to the theme accent.
            bubbleColor = attributes.getColor(R.styleable.AlphabetBubble_bubbleColor, -1)
            if (!attributes.hasValue(R.styleable.AlphabetBubble_bubbleColor)) {
                bubbleColor = Util.getThemeColorAccent(context)
            }

            // Without the attribute the text color is chosen from the bubble's brightness instead.
            val textColor = attributes.getColor(R.styleable.AlphabetBubble_bubbleTextColor, -1)
            if (!attributes.hasValue(R.styleable.AlphabetBubble_bubbleTextColor)) {
                generateTextColor()
            } else {
                setTextColor(textColor)
            }
        } finally {
            attributes.recycle()
        }

        paint = Paint().apply {
            isAntiAlias = true
            color = bubbleColor
            setShadowLayer(
                /* radius = */ Util.dpToPx(context, 1f).toFloat(),
                /* dx = */ Util.dpToPx(context, -1f).toFloat(),
                /* dy = */ Util.dpToPx(context, 1f).toFloat(),
                /* color = */ ContextCompat.getColor(context, R.color.shadow)
            )
        }
        // Shadow layers on non-text shapes are drawn by the software pipeline, so the view renders
        // in software to show the bubble's shadow.
        setLayerType(LAYER_TYPE_SOFTWARE, paint)

        radius = Util.dpToPx(context, 36f)
        shadowOffset = Util.dpToPx(context, 4f)

        // Side padding keeps the letter away from the rounded ends; the bottom padding uses the
        // same value as shadowOffset.
        val padding = Util.dpToPx(context, 24f)
        setPadding(
            /* left = */ padding,
            /* top = */ 0,
            /* right = */ padding,
            /* bottom = */ Util.dpToPx(context, 4f)
        )

        gravity = Gravity.CENTER

        // Each minimum is a 72 dp bubble plus the shadow inset on both sides; if 72 dp maps to 144
        // px and shadowOffset is 8 px, the minimum is 160 px.
        minWidth = Util.dpToPx(context, 72f) + shadowOffset * 2
        minHeight = Util.dpToPx(context, 72f) + shadowOffset * 2
        // The textSize setter takes scaled pixels, so 48 follows the user's font scale.
        textSize = 48f

        // Width and height are still 0 here, so the path is rebuilt once measure and layout give
        // the view a size.
        updateBubbleBounds()
    }

    /**
     * Picks black text on a bubble that Util.isBright accepts as bright, and white text otherwise.
     */
    private fun generateTextColor() {
        setTextColor(
            if (Util.isBright(bubbleColor)) Color.BLACK else Color.WHITE
        )
    }

    /**
     * Layout direction exists from API 17 on; older releases always count as left-to-right.
     */
    private fun isRtl(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && layoutDirection == View.LAYOUT_DIRECTION_RTL
    }

    /**
     * Update bubble path for canvas.drawPath().
     *
     * The path comprises of two parts: (1) a round rect with all round corners, (2) a rectangle at
     * the bottom-right (bottom-left for RTL) to make that round corner a square.
     */
    private fun updateBubbleBounds() {
        if (path == null) {
            path = Path()
        }

        if (bubble == null) {
            bubble = RectF()
        }

        if (corner == null) {
            corner = RectF()
        }

        path.reset()
        // Example: a 200x100 px view with shadowOffset 8 gives a bubble from (8,8) to (192,92).
        bubble.set(
            /* left = */ shadowOffset.toFloat(),
            /* top = */ shadowOffset.toFloat(),
            /* right = */ (width - shadowOffset).toFloat(),
            /* bottom = */ (height - shadowOffset).toFloat()
        )

        // In RTL the bottom-left corner is squared: the patch spans radius px to the right of the
        // left inset and radius px up from the bottom inset.
        if (isRtl()) {
            corner.set(
                shadowOffset.toFloat(),
                (height - shadowOffset).toFloat(),
                (shadowOffset + radius).toFloat(),
                (height - shadowOffset - radius).toFloat()
            )
        } else {
            // With the numbers above and radius 72, the patch covers (120,20) to (192,92) and
            // overlaps the rounded bottom-right corner.
            corner.set(
                (width - radius - shadowOffset).toFloat(),
                (height - radius - shadowOffset).toFloat(),
                (width - shadowOffset).toFloat(),
                (height - shadowOffset).toFloat()
            )
        }

        // Both shapes go into one path and are filled in a single drawPath call, so the round rect
        // and the patch draw as one shape with one shadow.
        path.addRoundRect(
            /* rect = */ bubble,
            /* rx = */ radius.toFloat(),
            /* ry = */ radius.toFloat(),
            /* dir = */ Path.Direction.CW
        )
        path.addRect(
            /* rect = */ corner,
            /* dir = */ if (isRtl()) Path.Direction.CCW else Path.Direction.CW
        )
        path.close()
    }

    /**
     * Stops scroll updates from the current list; the bubble keeps its last text and provider.
     */
    fun detach() {
        if (recyclerView != null) {
            recyclerView!!.removeOnScrollListener(onScrollListener)
        }
        recyclerView = null
    }

    // ===================
    // == Inherit Views ==
    // ===================

    override fun invalidate() {
        // The path is rebuilt before every redraw so that resizes and direction changes show up.
        updateBubbleBounds()
        super.invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // The bubble is painted first so that super.onDraw draws the text on top of it.
        canvas.drawPath(path, paint)
        super.onDraw(canvas)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Height is pinned to the 72 dp bubble plus both shadow insets and width wraps the text;
        // assigning layoutParams requests another layout pass.
        if (changed) {
            layoutParams.let {
                it.height = Util.dpToPx(context, 72f) + shadowOffset * 2
                it.width = ViewGroup.LayoutParams.WRAP_CONTENT

                layoutParams = it
            }
        }
        updateBubbleBounds()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        updateBubbleBounds()
    }

    fun setBubbleColor(@ColorInt bubbleColor: Int) {
        this.bubbleColor = bubbleColor
        // The paint holds the color that is actually drawn, so it changes along with the field;
        // the text color is not recomputed here.
        paint.color = bubbleColor
        invalidate()
    }

    fun setRecyclerView(recyclerView: RecyclerView) {
        // The old list's listener is removed so only one list drives the bubble.
        detach()
        this.recyclerView = recyclerView
        // The list must use a LinearLayoutManager or none, because any other layout manager type
        // makes this cast throw; provider is null when the adapter is not a CategoryProvider, and
        // then scrolling never changes the text.
        layoutManager = recyclerView.layoutManager as LinearLayoutManager?
        provider = recyclerView.adapter as? CategoryProvider
        this.recyclerView!!.addOnScrollListener(onScrollListener)
    }

    override fun setText(text: CharSequence, type: TextView.BufferType) {
        super.setText(text, type)
        // Empty or null text hides the bubble completely; non-empty text restores the visibility
        // the owner last requested.
        if (TextUtils.isEmpty(text)) {
            super.setVisibility(View.GONE)
        } else {
            super.setVisibility(originalVisibility)
        }
    }

    override fun setTextColor(@ColorInt color: Int) {
        super.setTextColor(color)
    }

    override fun setVisibility(originalVisibility: Int) {
        // A request for VISIBLE is held back while the text is empty, but GONE or INVISIBLE always
        // applies; either way setText remembers the request.
        if (originalVisibility != View.VISIBLE || !TextUtils.isEmpty(text)) {
            super.setVisibility(originalVisibility)
        }

        this.originalVisibility = originalVisibility
    }
}
