/*
 * Reserves a gap above every row that starts a group and draws a time header into it, plus one
 * header held at the top of the list. getItemOffsets sets each gap to the header's measured
 * height. onDrawOver first draws the headers of the visible group starts below the first child,
 * noting the highest of them. It then draws the first child's header at the top padding, moved up
 * when that next header would overlap it. One unattached TextView is reused for every header, so
 * its text and size are reset on each use.
 */
package com.sydato.android.schedule.eventlist.recycler

import android.graphics.Canvas
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sydato.android.R
import com.sydato.android.schedule.eventlist.adapter.ScheduleAdapter

/**
 * Draws each group's time header above its first row, and keeps the top row's header pinned to
 * the top of the list until the next group's header pushes it up.
 */
class StickyRecyclerHeadersDecoration(private val adapter: ScheduleAdapter) : RecyclerView.ItemDecoration() {

    /**
     * Inflated on first use and never added to the list, so header() must measure and lay it out
     * by hand each time.
     */
    private var header: TextView? = null

    /**
     * For example, header ids 5, 5, 7 at positions 0 to 2 mean positions 0 and 2 start groups.
     */
    private fun startsGroup(position: Int) = position == 0 || adapter.getHeaderId(position) != adapter.getHeaderId(position - 1)

    private fun header(parent: RecyclerView, position: Int): TextView {
        val view = header ?: (LayoutInflater.from(parent.context).inflate(R.layout.schedule_header, parent, false) as TextView)
            .also { header = it }
        view.text = adapter.getHeaderText(position)
        // The header spans the list's inner width, and its height is left unspecified so it wraps
        // its text.
        val width = parent.width - parent.paddingLeft - parent.paddingRight
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        // Laid out at the origin; draw() moves it into place by translating the canvas.
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        return view
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position != RecyclerView.NO_POSITION && startsGroup(position)) {
            outRect.top = header(parent, position).measuredHeight
        }
    }

    private fun draw(canvas: Canvas, parent: RecyclerView, header: View, top: Int) {
        canvas.save()
        canvas.translate(parent.paddingLeft.toFloat(), top.toFloat())
        header.draw(canvas)
        canvas.restore()
    }

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // Top of the highest header drawn for a later group start; it stays Int.MAX_VALUE when
        // none is visible.
        var pushedUpTo = Int.MAX_VALUE
        // Starts at 1 because child 0's header is drawn below as the pinned one.
        for (i in 1 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position != RecyclerView.NO_POSITION && startsGroup(position)) {
                val header = header(parent, position)
                val top = child.top - header.measuredHeight
                pushedUpTo = minOf(pushedUpTo, top)
                draw(canvas, parent, header, top)
            }
        }
        val first = parent.getChildAt(0) ?: return
        val position = parent.getChildAdapterPosition(first)
        if (position == RecyclerView.NO_POSITION) return
        val sticky = header(parent, position)
        // The pinned header stays at paddingTop until the next header reaches it. With paddingTop
        // 0, a header height of 40 and the next header's top at 25, min(0, 25 - 40) gives -15, so
        // it slides up 15px. With no next header, MAX_VALUE minus the height stays large and
        // paddingTop wins. It is drawn last, so it covers the others.
        draw(canvas, parent, sticky, minOf(parent.paddingTop, pushedUpTo - sticky.measuredHeight))
    }
}
