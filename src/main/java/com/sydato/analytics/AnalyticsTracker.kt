package com.sydato.analytics

/**
 * The tracker behind AnalyticsTrackerUtil: tracks events, keeps queued events by id and holds the
 * persistent properties sent with every event.
 */
interface AnalyticsTracker : Metrics {
    fun enqueueTrackingEvent(event: TrackerEvent)
    fun enqueueTrackingEvent(id: String, event: TrackerEvent)
    fun dequeueTrackingEvent(id: String): TrackerEvent
    fun isTrackingEventQueued(id: String): Boolean
    fun registerPersistentProperty(propertyName: String, propertyValue: Any)
    fun registerPersistentPropertyOnce(propertyName: String, propertyValue: Any)
    fun unregisterPersistentProperty(propertyName: String)
}
