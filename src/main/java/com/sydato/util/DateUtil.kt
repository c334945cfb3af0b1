package com.sydato.util

import android.content.Context
import android.text.format.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Dates and times as the guide shows them, in the guide's time zone and the device's 12 or 24
 * hour clock.
 */
object DateUtil {
    private var timePattern = "h:mm a"

    @JvmStatic
    fun initializeTimeFormatter(context: Context?) {
        timePattern = if (context != null && DateFormat.is24HourFormat(context)) "HH:mm" else "h:mm a"
    }

    private fun format(pattern: String, date: Date, timeZone: String): String =
        SimpleDateFormat(pattern, Locale.getDefault()).apply { this.timeZone = TimeZone.getTimeZone(timeZone) }.format(date)

    /** E.g. "Mon, May 4, 9:00 AM". */
    @JvmStatic
    fun getDateTimeString(date: Date, timeZone: String): String = format("EEE, MMM d, $timePattern", date, timeZone)

    /**
     * E.g. "Mon, May 4, 9:00 AM - 10:30 AM", with the end's date only when it falls on another
     * day; showTimeZone adds the zone's short name.
     */
    @JvmStatic
    fun getDateTimeRangeString(start: Date, end: Date, timeZone: String, showTimeZone: Boolean): String {
        val sameDay = format("yyyyMMdd", start, timeZone) == format("yyyyMMdd", end, timeZone)
        val range = getDateTimeString(start, timeZone) + " - " +
            if (sameDay) format(timePattern, end, timeZone) else getDateTimeString(end, timeZone)
        return if (showTimeZone) range + " " + format("z", end, timeZone) else range
    }
}
