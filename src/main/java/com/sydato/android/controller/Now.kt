package com.sydato.android.controller

import com.sydato.util.eventbus.Event
import org.joda.time.LocalDate

/**
 * The schedule scrolls to the current time once: pending while today's schedule has not shown
 * it yet.
 */
object Now {
    @Volatile
    private var nowTimeShown = false

    @JvmStatic
    fun isNowTimePending(date: LocalDate?): Boolean = !nowTimeShown && date == LocalDate.now()

    @JvmStatic
    fun onNowTimeShown() {
        nowTimeShown = true
    }

    /** Asks the schedule to scroll to the current time if that is still pending. */
    class ShowNowTime : Event()
}
