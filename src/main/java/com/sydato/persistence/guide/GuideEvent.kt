package com.sydato.persistence.guide

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.LocalDateTime

/**
 * A row of table guide_event. Times are the guide's local time (yyyy-MM-ddTHH:mm); initDates
 * reads them in the guide's time zone. Registration-required sessions have a capacity (null for
 * no limit), the seats other attendees hold, and may keep a waitlist; ad hoc events are the
 * user's own.
 */
class GuideEvent(
    val id: Long?,
    val name: String,
    val description: String?,
    val location: String?,
    val startTime: String,
    val endTime: String?,
    val allDay: Boolean,
    val registrationRequired: Boolean,
    val capacity: Int?,
    val registeredCount: Int,
    val waitlist: Boolean,
    val adHoc: Boolean
) {
    var startDate: DateTime? = null
        private set
    var endDate: DateTime? = null
        private set

    val isFull: Boolean
        get() = capacity != null && registeredCount >= capacity

    fun initDates(dateTimeZone: DateTimeZone) {
        startDate = LocalDateTime.parse(startTime).toDateTime(dateTimeZone)
        endDate = endTime?.let { LocalDateTime.parse(it).toDateTime(dateTimeZone) }
    }
}
