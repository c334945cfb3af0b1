/*
 * Collects an event name and properties, then builds a TrackerEvent; the map constructor copies
 * its input into a new HashMap.
 */
package com.sydato.analytics

import java.util.HashMap

open class TrackerEventBuilder {
    private var properties: MutableMap<String, Any> = HashMap()
    private var event: String? = null

    constructor()
    constructor(properties: Map<String, Any>) : this() {
        this.properties = HashMap(properties)
    }

    fun setEvent(event: String?): TrackerEventBuilder {
        this.event = event
        return this
    }

    fun addProperty(key: String?, value: Any?): TrackerEventBuilder {
        if (key == null || value == null) {
            return this
        } else {
            properties.put(key, value)
            return this
        }
    }

    /**
     * The built event shares this builder's map, and build throws if no event name was set.
     */
    fun build(): TrackerEvent {
        return TrackerEvent(event!!, properties)
    }
}
