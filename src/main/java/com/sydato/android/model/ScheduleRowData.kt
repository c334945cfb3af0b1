package com.sydato.android.model

import com.sydato.persistence.guide.GuideEvent

/**
 * One row of a schedule: an event of guide guideId.
 */
class ScheduleRowData(val guideId: Int, var guideEvent: GuideEvent) {
    val eventId: Long = guideEvent.id!!
    val eventTitleString: String = guideEvent.name
    val locationText: String? = guideEvent.location
    val isAdHocEvent: Boolean = guideEvent.adHoc
}
