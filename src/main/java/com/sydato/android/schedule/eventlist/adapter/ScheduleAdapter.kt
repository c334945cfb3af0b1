/*
 * Binds ScheduleRowData to schedule rows, keyed by event id with stable ids. By position it
 * answers what the list and its header decoration ask: header id and text, the position to scroll
 * to for now, and whether a row may be added. A tap on the button hands the current position to
 * the listener. refresh swaps the whole list, and refreshItem swaps one row's event.
 */
package com.sydato.android.schedule.eventlist.adapter

import android.content.Context
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sydato.android.R
import com.sydato.android.model.ScheduleRowData
import com.sydato.android.schedule.util.ScheduleUtil
import com.sydato.persistence.guide.GuideEvent
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat

/**
 * A schedule's rows: time, title, location and the add-to-My-Schedule button, which hands the tap
 * to the listener. Rows are grouped under their start time (see StickyRecyclerHeadersDecoration).
 */
class ScheduleAdapter(
    private val context: Context,
    private val dateTimeZone: DateTimeZone,
    private val isMySchedule: Boolean,
    rows: List<ScheduleRowData>
) : RecyclerView.Adapter<ScheduleAdapter.RowHolder>() {

    interface OnAddToMyScheduleListener {
        fun onAddToMySchedule(context: Context, position: Int)
    }

    class RowHolder(view: View) : RecyclerView.ViewHolder(view) {
        val time: TextView = view.findViewById(R.id.scheduleRowTime)
        val title: TextView = view.findViewById(R.id.scheduleRowTitle)
        val location: TextView = view.findViewById(R.id.scheduleRowLocation)
        val addToSchedule: Button = view.findViewById(R.id.addToSchedule)
    }

    var rowData: List<ScheduleRowData> = rows
        private set
    private var listener: OnAddToMyScheduleListener? = null
    /**
     * Follows the device's 24-hour setting, read once when the adapter is built: 13:05 prints as
     * "13:05" or "1:05 PM".
     */
    private val timeFormat = DateTimeFormat.forPattern(if (DateFormat.is24HourFormat(context)) "HH:mm" else "h:mm a")

    init {
        // The stable ids are the event ids from getItemId, so RecyclerView can match views to rows
        // across notifyDataSetChanged.
        setHasStableIds(true)
    }

    fun setListener(listener: OnAddToMyScheduleListener) {
        this.listener = listener
    }

    fun refresh(rows: List<ScheduleRowData>) {
        rowData = rows
        notifyDataSetChanged()
    }

    fun refreshItem(guideEvent: GuideEvent) {
        // Matches by event id, not by object, and ignores an event that is not in the list. Only
        // guideEvent is replaced: the row's title, location and ad hoc flag were read when the row
        // was built and keep their old values.
        val position = rowData.indexOfFirst { it.eventId == guideEvent.id }
        if (position >= 0) {
            rowData[position].guideEvent = guideEvent
            notifyItemChanged(position)
        }
    }

    override fun getItemCount(): Int = rowData.size

    override fun getItemId(position: Int): Long = rowData[position].eventId

    fun getRegistrationRequired(position: Int): Boolean = rowData[position].guideEvent.registrationRequired

    /**
     * A full registration-required session without a waitlist can't be added; one already added
     * can always be removed.
     */
    fun isCheckItemAllowed(position: Int): Boolean {
        val event = rowData[position].guideEvent
        // A session that requires registration, is full, has no waitlist and is not added gives
        // false; the same session with a waitlist gives true.
        return ScheduleUtil.isAddedToMySchedule(context, event.id!!) || !event.registrationRequired || !event.isFull || event.waitlist
    }

    /** The text to show for a tap on a row that can't be added; 0 when there is none. */
    fun getItemClickToastMessage(position: Int): Int = if (isCheckItemAllowed(position)) 0 else R.string.SCHEDULE_SESSION_FULL

    /** The first timed row that has not ended yet; 0 when there is none. */
    fun getNowPosition(): Int {
        val now = DateTime.now(dateTimeZone)
        // An event without an end time counts as ending at its start. With rows 09:00-10:00 and
        // 11:00-12:00, 10:30 gives 1.
        val position = rowData.indexOfFirst { !it.guideEvent.allDay && (it.guideEvent.endDate ?: it.guideEvent.startDate)?.isAfter(now) == true }
        return if (position < 0) 0 else position
    }

    /** Rows that start together share a header; all-day rows share one. */
    fun getHeaderId(position: Int): Long = rowData[position].guideEvent.let { if (it.allDay) -1 else it.startDate!!.millis }

    fun getHeaderText(position: Int): String = rowData[position].guideEvent.let {
        if (it.allDay) context.getString(R.string.ALL_DAY_EVENT) else timeFormat.print(it.startDate)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder =
        RowHolder(LayoutInflater.from(parent.context).inflate(R.layout.schedule_row, parent, false))

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        val row = rowData[position]
        val event = row.guideEvent
        // Without an end time only the start shows, e.g. "9:00 AM"; with one, "9:00 AM - 10:00
        // AM".
        holder.time.text = if (event.allDay) context.getString(R.string.ALL_DAY_EVENT)
            else timeFormat.print(event.startDate) + (event.endDate?.let { " - " + timeFormat.print(it) } ?: "")
        holder.title.text = row.eventTitleString
        holder.location.text = row.locationText
        holder.location.visibility = if (row.locationText.isNullOrEmpty()) View.GONE else View.VISIBLE

        holder.addToSchedule.visibility = if (row.isAdHocEvent) View.GONE else View.VISIBLE
        // The first matching case wins: waitlisted comes before added, and added before full, so a
        // full session the user already holds shows Remove or Added.
        holder.addToSchedule.setText(when {
            ScheduleUtil.isOnWaitlist(context, row.eventId) -> R.string.SCHEDULE_WAITLISTED
            ScheduleUtil.isAddedToMySchedule(context, row.eventId) -> if (isMySchedule) R.string.SCHEDULE_REMOVE else R.string.SCHEDULE_ADDED
            event.registrationRequired && event.isFull -> if (event.waitlist) R.string.SCHEDULE_JOIN_WAITLIST else R.string.SCHEDULE_FULL
            else -> R.string.SCHEDULE_ADD
        })
        holder.addToSchedule.setOnClickListener {
            // The position is read at tap time, because the position at bind time goes stale after
            // inserts or removals. NO_POSITION means the row is leaving the list, and the tap is
            // dropped.
            val at = holder.adapterPosition
            if (at != RecyclerView.NO_POSITION) listener?.onAddToMySchedule(it.context, at)
        }
    }
}
