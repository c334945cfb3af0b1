package com.sydato.analytics

/**
 * Receives tracked events; the app's analytics tracker is its implementation.
 */
interface Metrics {
    fun trackEvent(event: TrackerEvent)
}
