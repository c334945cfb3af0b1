package com.sydato.android.network

import com.sydato.persistence.guide.GuideEvent
import org.greenrobot.greendao.database.Database
import org.joda.time.DateTimeZone
import org.joda.time.LocalDate
import org.joda.time.LocalTime

/**
 * The guide's events that start within the date, in start order. The day runs from hourOffset
 * o'clock to hourOffset o'clock the next day, in the guide's local time, so with an offset of 4
 * an event at 02:00 belongs to the day before; an all-day event belongs to its own date. When
 * tracks are given, only events in one of them.
 */
class EventsForDateQuery(
    val date: LocalDate,
    private val hourOffset: Int,
    val guideId: Int,
    private val tracks: List<Long>?,
    private val dateTimeZone: DateTimeZone
) {

    fun load(database: Database): List<GuideEvent> {
        val from = date.toLocalDateTime(LocalTime(hourOffset, 0)).toString(TIME_FORMAT)
        val to = date.plusDays(1).toLocalDateTime(LocalTime(hourOffset, 0)).toString(TIME_FORMAT)
        val args = arrayListOf(from, to, date.toString())
        var sql = "SELECT id, name, description, location, start_time, end_time, all_day, registration_required, capacity, " +
            "registered_count, waitlist, ad_hoc FROM guide_event " +
            "WHERE ((all_day = 0 AND start_time >= ? AND start_time < ?) OR (all_day = 1 AND substr(start_time, 1, 10) = ?))"
        if (tracks != null) {
            sql += " AND id IN (SELECT event_id FROM guide_event_track WHERE track_id IN (" + tracks.joinToString(",") { "?" } + "))"
            tracks.forEach { args.add(it.toString()) }
        }
        val events = ArrayList<GuideEvent>()
        database.rawQuery("$sql ORDER BY start_time, name", args.toTypedArray()).use {
            while (it.moveToNext()) {
                events.add(GuideEvent(it.getLong(0), it.getString(1), it.getString(2), it.getString(3), it.getString(4),
                    it.getString(5), it.getInt(6) == 1, it.getInt(7) == 1, if (it.isNull(8)) null else it.getInt(8),
                    it.getInt(9), it.getInt(10) == 1, it.getInt(11) == 1).apply { initDates(dateTimeZone) })
            }
        }
        return events
    }

    private companion object {
        const val TIME_FORMAT = "yyyy-MM-dd'T'HH:mm"
    }
}
