package com.sydato.android.app.activity.guide.details.session

import com.sydato.persistence.guide.GuideEvent
import com.sydato.util.eventbus.Event

/**
 * Posted when a session's registration numbers changed, so the lists showing it redraw it.
 */
class CapacityRefreshEvent(val guideEvent: GuideEvent) : Event()
