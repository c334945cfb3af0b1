package com.sydato.android.model

import org.joda.time.DateTimeZone
import org.joda.time.LocalDateTime
import java.util.Date

/**
 * A scheduled event; catTrack is its track. Times come as the guide's local time
 * (yyyy-MM-ddTHH:mm) and are read in the guide's time zone.
 */
class Event(
    name: String?,
    snippet: String,
    idString: String?,
    catTrack: String?,
    location: String?,
    startTime: String?,
    endTime: String?,
    timeZone: String
) : GBObject(name, snippet, idString, catTrack, location, "event") {
    var allDay: Boolean = false
    val startDate: Date? = toDate(startTime, timeZone)
    val endDate: Date? = toDate(endTime, timeZone)

    private companion object {
        fun toDate(time: String?, timeZone: String): Date? =
            if (time.isNullOrEmpty()) null else LocalDateTime.parse(time).toDateTime(DateTimeZone.forID(timeZone)).toDate()
    }
}
