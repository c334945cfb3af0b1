package com.sydato.android.network

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.sydato.android.model.ScheduleRowData
import com.sydato.android.schedule.util.ScheduleUtil
import com.sydato.persistence.Persistence
import com.sydato.persistence.guideset.guide.Guide
import org.joda.time.LocalDate
import java.util.concurrent.Executors

/**
 * Loads a schedule's rows off the main thread, one load after another, and delivers them to the
 * listener on the main thread unless cancelled first. Ad hoc events are the user's own and are
 * left out when includeAdHoc is false.
 */
class LoadItems private constructor(
    private val query: EventsForDateQuery,
    private val guide: Guide,
    private val context: Context,
    private val listener: Listener,
    private val includeAdHoc: Boolean,
    private val attendingOnly: Boolean
) {

    interface Listener {
        fun onItemsLoaded(rows: List<ScheduleRowData>?)
    }

    @Volatile
    private var cancelled = false

    fun queueSerial() {
        SERIAL.execute {
            val rows = load()
            MAIN.post { if (!cancelled) listener.onItemsLoaded(rows) }
        }
    }

    fun cancel() {
        cancelled = true
    }

    /** Null when the guide is not open. */
    private fun load(): List<ScheduleRowData>? {
        val database = Persistence.GUIDE_SESSION[guide.guideId.toString()]?.database ?: return null
        return query.load(database)
            .filter { includeAdHoc || !it.adHoc }
            .filter { !attendingOnly || it.adHoc || ScheduleUtil.isAddedToMySchedule(context, it.id!!) }
            .map { ScheduleRowData(guide.guideId, it) }
    }

    companion object {
        private val SERIAL = Executors.newSingleThreadExecutor()
        private val MAIN = Handler(Looper.getMainLooper())

        private fun create(query: EventsForDateQuery?, date: LocalDate?, hourOffset: Int, guide: Guide, context: Context,
                           listener: Listener, includeAdHoc: Boolean, attendingOnly: Boolean) =
            LoadItems(query ?: EventsForDateQuery(date!!, hourOffset, guide.guideId, null, guide.summary.dateTimeZone),
                guide, context, listener, includeAdHoc, attendingOnly)

        /** Every event of the date (query, or the date with hourOffset when there is none). */
        @JvmStatic
        fun getLoadAll(query: EventsForDateQuery?, date: LocalDate?, hourOffset: Int, guide: Guide, context: Context,
                       listener: Listener, includeAdHoc: Boolean) =
            create(query, date, hourOffset, guide, context, listener, includeAdHoc, false)

        /** Only the date's events in My Schedule, with the user's own. */
        @JvmStatic
        fun getLoadAttending(query: EventsForDateQuery?, date: LocalDate?, hourOffset: Int, guide: Guide, context: Context,
                             listener: Listener, includeAdHoc: Boolean) =
            create(query, date, hourOffset, guide, context, listener, includeAdHoc, true)
    }
}
