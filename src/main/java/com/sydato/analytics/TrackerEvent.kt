/*
 * Holds a named analytics event with a mutable property map and a random UUID fixed at
 * construction. Properties can be chained in, read back as strings, or dumped as indented text.
 */
package com.sydato.analytics

import java.util.UUID

class TrackerEvent(val eventName: String, val properties: MutableMap<String, Any>) {
    val uuid: String = UUID.randomUUID().toString()

    fun addProperty(key: String, value: Any): TrackerEvent {
        properties.put(key, value)
        return this
    }

    /**
     * A missing key yields an empty string instead of null.
     */
    fun getProperty(key: String): String {
        return properties.get(key)?.toString() ?: ""
    }

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append( "Event: ")
        sb.append(eventName)
        sb.append("\n")
        for (key in properties.keys) {
            sb.append("\t")
            sb.append(key)
            sb.append(": ")
            sb.append(properties.get(key))
            sb.append("\n")
        }
        return sb.toString()
    }
}
