/*
 * Robolectric test of AlphabetScroller over a RecyclerView. Touches on its grabber track scroll
 * the list, and its AlphabetBubble shows the category of the row in view. RowsAdapter gives plain
 * rows 100 px tall. NamesAdapter also implements CategoryProvider, returning each name's first
 * letter. scrollerOver() lays out the list and the scroller before linking them, and touch() sends
 * events near the right edge of the track. A list without categories checks that the bubble text
 * stays empty.
 */
package com.sydato.materialscroller

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
class AlphabetScrollerTest {

    /**
     * Every row is 100 px tall, so a long list overflows the screen and can be scrolled.
     */
    open class RowsAdapter(private val count: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = count
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(TextView(parent.context).apply { height = 100 }) {}
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
    }

    class NamesAdapter(private val names: List<String>) : RowsAdapter(names.size), CategoryProvider {
        /**
         * The category is the name's first character, so "K3" gives "K"; an empty name would
         * throw.
         */
        override fun getCategoryForPosition(position: Int) = names[position].substring(0, 1)
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as TextView).text = names[position]
        }
    }

    /**
     * JUnit makes a new test instance for each test, so each test gets its own activity.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /** A list of those rows under a scroller, as the README lays them out, attached once laid out. */
    private fun scrollerOver(rows: RowsAdapter): Pair<RecyclerView, AlphabetScroller> {
        val recyclerView = RecyclerView(activity).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = rows
        }
        val scroller = AlphabetScroller(activity, null)
        activity.setContentView(FrameLayout(activity).apply {
            addView(recyclerView, FrameLayout.LayoutParams(-1, -1))
            addView(scroller, FrameLayout.LayoutParams(-1, -1))
        })
        shadowOf(Looper.getMainLooper()).idle()
        scroller.setRecyclerView(recyclerView)
        return recyclerView to scroller
    }

    /**
     * Finds the bubble as the scroller's only AlphabetBubble child; single() fails if there are
     * none or several.
     */
    private val AlphabetScroller.bubble: AlphabetBubble
        get() = (0 until childCount).map { getChildAt(it) }.filterIsInstance<AlphabetBubble>().single()

    private fun touch(view: View, action: Int, y: Float) {
        val time = SystemClock.uptimeMillis()
        // The event lands 5 px inside the view's right edge, with no meta keys.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, view.width - 5f, y, 0))
    }

    @Test
    fun draggingTheGrabberScrollsTheListAndShowsTheRowsCategory() {
        // 26 letters × 4 gives 104 names, A1 to Z4.
        val names = ('A'..'Z').flatMap { letter -> (1..4).map { "$letter$it" } }
        val (recyclerView, scroller) = scrollerOver(NamesAdapter(names))
        assertEquals(View.VISIBLE, scroller.scroller.visibility)

        val track = scroller.scroller
        touch(track, MotionEvent.ACTION_DOWN, 10f)
        // Dragging to half the track height scrolls well down the list; the test only asks for a
        // first row past index 20.
        touch(track, MotionEvent.ACTION_MOVE, track.height / 2f)
        shadowOf(Looper.getMainLooper()).idle()

        val bubble = scroller.bubble
        val first = (recyclerView.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
        assertTrue("list scrolled to row $first", first > 20)
        assertEquals(View.VISIBLE, bubble.visibility)
        // The bubble text is the category of the first fully visible row.
        assertEquals(names[first].substring(0, 1), bubble.text.toString())

        touch(track, MotionEvent.ACTION_UP, track.height / 2f)
        // Lifting the finger hides the bubble at once, with no idling.
        assertEquals(View.GONE, bubble.visibility)

        // A list whose adapter gives no categories scrolls without a bubble text.
        val (plain, plainScroller) = scrollerOver(RowsAdapter(50))
        // 500 px is five rows of 100 px; with no CategoryProvider the bubble text stays empty.
        plain.scrollBy(0, 500)
        assertEquals("", plainScroller.bubble.text.toString())
    }
}
