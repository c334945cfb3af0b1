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

    class NamesAdapter(private val names: List<String>) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), CategoryProvider {
        override fun getItemCount() = names.size
        override fun getCategoryForPosition(position: Int) = names[position].substring(0, 1)
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(TextView(parent.context).apply { height = 100 }) {}
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as TextView).text = names[position]
        }
    }

    private fun touch(view: View, action: Int, y: Float) {
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, view.width - 5f, y, 0))
    }

    @Test
    fun draggingTheGrabberScrollsTheListAndShowsTheRowsCategory() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val names = ('A'..'Z').flatMap { letter -> (1..4).map { "$letter$it" } }
        val recyclerView = RecyclerView(activity).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = NamesAdapter(names)
        }
        val scroller = AlphabetScroller(activity, null)
        activity.setContentView(FrameLayout(activity).apply {
            addView(recyclerView, FrameLayout.LayoutParams(-1, -1))
            addView(scroller, FrameLayout.LayoutParams(-1, -1))
        })
        shadowOf(Looper.getMainLooper()).idle()
        scroller.setRecyclerView(recyclerView)
        assertEquals(View.VISIBLE, scroller.scroller.visibility)

        val track = scroller.scroller
        touch(track, MotionEvent.ACTION_DOWN, 10f)
        touch(track, MotionEvent.ACTION_MOVE, track.height / 2f)
        shadowOf(Looper.getMainLooper()).idle()

        val bubble = (0 until scroller.childCount).map { scroller.getChildAt(it) }.filterIsInstance<AlphabetBubble>().single()
        val first = (recyclerView.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
        assertTrue("list scrolled to row $first", first > 20)
        assertEquals(View.VISIBLE, bubble.visibility)
        assertEquals(names[first].substring(0, 1), bubble.text.toString())

        touch(track, MotionEvent.ACTION_UP, track.height / 2f)
        assertEquals(View.GONE, bubble.visibility)

        // A list whose adapter gives no categories scrolls without a bubble text.
        val plain = RecyclerView(activity).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun getItemCount() = 50
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                    object : RecyclerView.ViewHolder(TextView(parent.context).apply { height = 100 }) {}
                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
            }
        }
        val plainScroller = AlphabetScroller(activity, null)
        activity.setContentView(FrameLayout(activity).apply {
            addView(plain, FrameLayout.LayoutParams(-1, -1))
            addView(plainScroller, FrameLayout.LayoutParams(-1, -1))
        })
        shadowOf(Looper.getMainLooper()).idle()
        plainScroller.setRecyclerView(plain)
        plain.scrollBy(0, 500)
        assertEquals("", (0 until plainScroller.childCount).map { plainScroller.getChildAt(it) }.filterIsInstance<AlphabetBubble>().single().text.toString())
    }
}
