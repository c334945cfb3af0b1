/*
 * Logs each event with the persistent properties merged in, and keeps queued events in a map by id
 * until they are dequeued. Every method that reads or changes the property map or the queue is
 * synchronized on the tracker, so threads see one consistent state. A disabled tracker still
 * stores properties and queued events.
 */
package com.sydato.analytics

import android.util.Log

/**
 * Writes each tracked event, with its own and the persistent properties, to the log under
 * ANALYTICS_TRACKING_LOG_TAG. A disabled tracker keeps its state but writes nothing.
 */
class LogAnalyticsTracker(private val enabled: Boolean) : AnalyticsTracker {
    private val persistentProperties = LinkedHashMap<String, Any>()
    private val queue = HashMap<String, TrackerEvent>()

    @Synchronized
    override fun trackEvent(event: TrackerEvent) {
        if (!enabled) return
        // The persistent properties go in first, so an event property with the same name wins:
        // persistent {app=1} with event {app=2} logs app=2. The merge works on a copy, so the
        // shared map stays unchanged.
        val properties = LinkedHashMap<String, Any>(persistentProperties)
        properties.putAll(event.properties)
        Log.i(AnalyticsTrackerUtil.ANALYTICS_TRACKING_LOG_TAG, TrackerEvent(event.eventName, properties).toString())
    }

    /**
     * Queues under the event's own uuid, so that uuid is what dequeueTrackingEvent needs later.
     */
    override fun enqueueTrackingEvent(event: TrackerEvent) = enqueueTrackingEvent(event.uuid, event)

    @Synchronized
    override fun enqueueTrackingEvent(id: String, event: TrackerEvent) {
        queue[id] = event
    }

    /**
     * Throws NoSuchElementException for an id that was never queued or was already dequeued;
     * isTrackingEventQueued tells which.
     */
    @Synchronized
    override fun dequeueTrackingEvent(id: String): TrackerEvent =
        queue.remove(id) ?: throw NoSuchElementException("No queued tracking event $id")

    @Synchronized
    override fun isTrackingEventQueued(id: String): Boolean = queue.containsKey(id)

    @Synchronized
    override fun registerPersistentProperty(propertyName: String, propertyValue: Any) {
        persistentProperties[propertyName] = propertyValue
    }

    @Synchronized
    override fun registerPersistentPropertyOnce(propertyName: String, propertyValue: Any) {
        // Keeps a value already registered, so a second call with another value changes nothing.
        persistentProperties.putIfAbsent(propertyName, propertyValue)
    }

    @Synchronized
    override fun unregisterPersistentProperty(propertyName: String) {
        persistentProperties.remove(propertyName)
    }
}
