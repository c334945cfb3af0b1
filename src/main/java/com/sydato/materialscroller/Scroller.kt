/*
 * Draws a track strip and a draggable grabber along the end edge of a view and keeps them in step
 * with a RecyclerView in both directions. List scrolls reach onScrollListener, which hides the
 * strip when the content fits and, unless a drag is active, moves the grabber to the list's scroll
 * fraction. Touches go through onTouch: onDown grabs only on the grabber; onMotion moves it,
 * reports the tip position to the Listener and scrolls the list to match; onUp releases it. A
 * ValueAnimator widens the grabber and track during a drag and narrows them afterwards, and
 * invalidate recomputes range and both shapes before each redraw.
 */
package com.sydato.materialscroller

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.annotation.ColorInt
import androidx.annotation.FloatRange
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * A scrolling component to attach to any RecyclerView to enable scroller functionality
 * on the materials scroller view.
 */
open class Scroller(context: Context, set: AttributeSet?) : View(context, set), View.OnTouchListener {

    companion object {
        private const val ANIMATION_DURATION = 150
    }

    /**
     * Told when a drag starts inside the track, on each move and on release; y is the touch
     * position in this view.
     */
    interface Listener {
        fun onShowTip(y: Float)
        fun onMoveTip(y: Float)
        fun onHideTip()
    }

    private val grabberPath = Path()
    private val trackRect = RectF()

    /**
     * Length of the grabber along the track; together with the view height it fixes range.
     */
    private val grabberHeight: Int
    /**
     * Resting widths: apexWidth shapes the curved inner side, and taperWidth is the width at the
     * grabber's ends and of the track; both grow to selectedWidth during a drag.
     */
    private val apexWidth: Int
    private val taperWidth: Int
    private val selectedWidth: Int
    /**
     * Widths actually drawn, moved by the animator between the resting values and selectedWidth.
     */
    private var currentApexWidth: Int
    private var currentTaperWidth: Int

    /**
     * Top of the grabber in this view, kept within 0..range.
     */
    private var yOffset = 0f
    /**
     * Distance from the grabber's top to the touch point, so the grabber does not jump to the
     * finger.
     */
    private var touchOffset = 0f

    /**
     * How far the grabber's top can travel: view height minus grabberHeight, recomputed in
     * invalidate.
     */
    private var range = 0

    /**
     * expanded marks the widened state, isSelceted an active drag, and needsAnimation an expansion
     * still pending for the current drag.
     */
    private var expanded = false
    private var isSelceted = false
    private var needsAnimation = false

    private var listener: Listener? = null

    private val grabberPaint: Paint
    private val trackPaint: Paint
    private val animator: ValueAnimator

    /**
     * Previous touch position, used to spot a move that is only sideways.
     */
    private var lastX = 0f
    private var lastY = 0f

    private var recyclerView: RecyclerView? = null

    private val onScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // Content no taller than the list itself needs no scroller, so the strip is hidden.
            if (recyclerView.computeVerticalScrollRange() <= recyclerView.height) {
                visibility = INVISIBLE
                invalidate()
            } else {
                visibility = View.VISIBLE
                invalidate()
            }

            // During a drag the grabber follows the finger, so scrolls caused by the drag do not
            // move it. Example: offset 2000, scroll range 5000 and inner height 1000 give 0.5.
            if (!isSelceted) {
                setScrollPercentage(
                    recyclerView.computeVerticalScrollOffset().toFloat() /
                            (recyclerView.computeVerticalScrollRange() - heightWithPadding)
                )
            }
        }
    }

    init {
        grabberHeight = Util.dpToPx(context, 72f)

        apexWidth = Util.dpToPx(context, 9.14f)
        currentApexWidth = apexWidth

        taperWidth = Util.dpToPx(context, 5.14f)
        currentTaperWidth = taperWidth

        selectedWidth = Util.dpToPx(context, 10f)

        grabberPaint = Paint()
        grabberPaint.style = Paint.Style.FILL
        grabberPaint.isAntiAlias = true

        trackPaint = Paint()
        trackPaint.isAntiAlias = true

        val attributes = context.obtainStyledAttributes(set, R.styleable.Scroller)
        try {
            val grabberColor = attributes.getColor(R.styleable.Scroller_grabberColor,
                    Util.getThemeColorAccent(context))
            val trackColor = attributes.getColor(R.styleable.Scroller_trackColor,
                    ContextCompat.getColor(context, R.color.trackColor))
            grabberPaint.color = grabberColor
            trackPaint.color = trackColor
        } finally {
            attributes.recycle()
        }

        // Only the animated fraction is read; the start and end values just give the animator
        // something to run.
        animator = ValueAnimator.ofInt(taperWidth, selectedWidth)
        animator.duration = ANIMATION_DURATION.toLong()
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.addUpdateListener { onAnimationUpdate(it.animatedFraction) }

        // Starts hidden; the first scroll callback decides whether it shows.
        visibility = View.INVISIBLE

        setOnTouchListener(this)
    }

    private fun clamp(value: Float, min: Float, max: Float): Float {
        return Math.max(min, Math.min(value, max))
    }

    /**
     * Inner height of the list without its top and bottom padding; scroll range minus this is the
     * largest scroll offset.
     */
    private val heightWithPadding: Int
        get() = recyclerView!!.height - recyclerView!!.paddingBottom - recyclerView!!.paddingTop

    /**
     * @return the percentage of [yOffset], which can be translated to the percentage of the
     * list.
     */
    @FloatRange(from = 0.0, to = 1.0)
    private fun grabberPositionToPercentage(): Float {
        // Example: yOffset 428 with range 856 gives 0.5.
        return yOffset / range.toFloat()
    }

    private fun isRtl(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && layoutDirection == View.LAYOUT_DIRECTION_RTL
    }

    private fun isTouchingGrabber(y: Float): Boolean {
        // Only the grabber's vertical span counts and x is ignored, so a touch anywhere across the
        // strip at that height grabs it.
        return y >= yOffset && y <= yOffset + grabberHeight
    }

    private fun onAnimationUpdate(fraction: Float) {
        // Linear interpolation from the resting to the selected width: with taperWidth 10,
        // selectedWidth 20 and fraction 0.5 the taper becomes 15. Reversing the animator runs the
        // fraction back to 0.
        currentTaperWidth = (taperWidth + (selectedWidth - taperWidth) * fraction).toInt()
        currentApexWidth = (apexWidth + (selectedWidth - apexWidth) * fraction).toInt()
        invalidate()
    }

    private fun onDown(event: MotionEvent): Boolean {
        // Touches outside the grabber return false, so this listener does not consume the gesture.
        if (isTouchingGrabber(event.y)) {
            isSelceted = true
            needsAnimation = true
            touchOffset = event.y - yOffset
            lastX = event.x
            lastY = event.y
            return true
        }
        return false
    }

    private fun onMotion(x: Float, y: Float): Boolean {
        // A move that changes only x before the grabber has expanded ends the drag and is not
        // consumed.
        if (y == lastY && x != lastX && !expanded) {
            onUp()
            return false
        }
        lastX = x
        lastY = y

        if (yOffset < 0 || yOffset > range) {
            return true
        }

        // Keeps the grabbed point under the finger: touched 20 px below the grabber's top with the
        // finger now at 500 gives yOffset 480, which is then clamped to 0..range.
        yOffset = y - touchOffset
        yOffset = clamp(yOffset, 0f, range.toFloat())
        // Expansion and onShowTip happen once per drag, and only once the finger-derived position
        // lies strictly inside the track.
        if (needsAnimation && (y - touchOffset) > 0 && (y - touchOffset) < range) {
            if (!expanded) {
                animator.start()
                needsAnimation = false
                expanded = true
            }
            listener?.onShowTip(y)
        }

        listener?.onMoveTip(y)

        // Scrolls by the difference between the target offset and the current one, so the list
        // lands on the grabber's position instead of moving relative to it.
        recyclerView!!.scrollBy(0,
                percentageToListY(grabberPositionToPercentage()) - recyclerView!!.computeVerticalScrollOffset())
        invalidate()

        return true
    }

    private fun onUp(): Boolean {
        isSelceted = false
        // The grabber narrows and the tip hides only if this drag had expanded them.
        if (expanded) {
            animator.reverse()
            needsAnimation = false
            expanded = false
            listener?.onHideTip()
        }
        return true
    }


    /**
     * Translates between the percentage of the RecyclerView's drawable area and the offset in its
     * vertical's scroll direction.
     *
     * @param percentage Numeric value from [0.0, 1.0] and inclusive.
     * @return Integer value of scroll offset.
     */
    private fun percentageToListY(@FloatRange(from = 0.0, to = 1.0) percentage: Float): Int {
        // Example: percentage 0.5, scroll range 5000 and inner height 1000 give 2000.
        return if (recyclerView == null) {
            0
        } else {
            (percentage * (recyclerView!!.computeVerticalScrollRange()
                    - heightWithPadding)).toInt()
        }
    }

    /**
     * Translates between the RecyclerView's percentage and the Scroller's percentage, and sets the
     * value to the Scroller so its position on the track reflects the state in RecyclerView.
     *
     * @param percentage The percentage of scrolling the RecyclerView is at. [0, 1](inclusive).
     */
    private fun setScrollPercentage(@FloatRange(from = 0.0, to = 1.0) percentage: Float) {
        // Input outside 0..1 is clamped first; with range 856, 1.3 becomes 1 and puts the grabber
        // at 856.
        yOffset = (range * clamp(percentage, 0f, 1f)).toInt().toFloat()
        invalidate()
    }

    /**
     * The grabber sits flush with the end edge: a straight outer side, flat ends currentTaperWidth
     * deep, and an inner side curved through a quadratic control point at mid-height. The curve
     * reaches halfway to its control point, so with taper 10 and apex 18 the widest point is 14
     * from the edge; once both equal selectedWidth the inner side is straight.
     */
    private fun updateGrabberPath() {
        grabberPath.reset()
        if (isRtl()) {
            grabberPath.moveTo(0f, yOffset)
            grabberPath.rLineTo(0f, grabberHeight.toFloat())
            grabberPath.rLineTo(currentTaperWidth.toFloat(), 0f)
            grabberPath.rQuadTo((currentApexWidth - currentTaperWidth).toFloat(),
                    (-grabberHeight / 2).toFloat(), 0f, (-grabberHeight).toFloat())
            grabberPath.rLineTo(-currentTaperWidth.toFloat(), 0f)
        } else {
            grabberPath.moveTo(width.toFloat(), yOffset)
            grabberPath.rLineTo(0f, grabberHeight.toFloat())
            grabberPath.rLineTo(-currentTaperWidth.toFloat(), 0f)
            grabberPath.rQuadTo((currentTaperWidth - currentApexWidth).toFloat(),
                    (-grabberHeight / 2).toFloat(), 0f, (-grabberHeight).toFloat())
            grabberPath.rLineTo(currentTaperWidth.toFloat(), 0f)
        }
        grabberPath.close()
    }

    private fun updateTrackRect() {
        // The track is a strip currentTaperWidth wide down the full height of the end edge, so it
        // widens together with the grabber.
        trackRect.top = 0f
        trackRect.bottom = height.toFloat()
        if (isRtl()) {
            trackRect.left = 0f
            trackRect.right = currentTaperWidth.toFloat()
        } else {
            trackRect.left = (width - currentTaperWidth).toFloat()
            trackRect.right = width.toFloat()
        }
    }

    fun detach() {
        // The strip is also hidden; the scroll callback that setRecyclerView runs shows it again
        // when needed.
        if (recyclerView != null) {
            recyclerView!!.removeOnScrollListener(onScrollListener)
        }
        recyclerView = null
        visibility = View.INVISIBLE
    }

    // ===================
    // == Inherit Views ==
    // ===================

    override fun invalidate() {
        // Example: height 1000 and grabberHeight 144 give range 856.
        range = height - grabberHeight
        updateTrackRect()
        updateGrabberPath()

        super.invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawRect(trackRect, trackPaint)
        canvas.drawPath(grabberPath, grabberPaint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Recomputes range and the shapes once the measured size is known.
        invalidate()
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Actions not listed, such as extra pointers, are consumed only while a drag is active.
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> return onDown(event)

            MotionEvent.ACTION_MOVE -> return onMotion(event.x, event.y)

            // A cancel is handled the same as a release.
            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_UP -> return onUp()

            else -> return isSelceted
        }
    }

    open fun setGrabberColor(@ColorInt color: Int) {
        grabberPaint.color = color
        invalidate()
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun setRecyclerView(recyclerView: RecyclerView) {
        // Only one list is followed at a time, so the previous list's listener is removed first.
        if (this.recyclerView != null) {
            this.recyclerView!!.removeOnScrollListener(onScrollListener)
        }
        this.recyclerView = recyclerView
        recyclerView.addOnScrollListener(onScrollListener)

        // Syncs the grabber to the list's current offset, then runs the scroll callback once so
        // visibility is set without waiting for a scroll.
        setScrollPercentage(recyclerView.computeVerticalScrollOffset().toFloat() /
                (recyclerView.computeVerticalScrollRange() - heightWithPadding))
        onScrollListener.onScrolled(recyclerView, /*dx=*/0, /*dy=*/0)
    }

    fun setTrackColor(@ColorInt color: Int) {
        trackPaint.color = color
        invalidate()
    }
}
