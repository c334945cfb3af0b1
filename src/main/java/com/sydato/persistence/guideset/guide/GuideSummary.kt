/*
 * Holds a guide's summary as Gson reads it from JSON, with each field named by its SerializedName
 * key, the venue as a nested object, and the time zone kept as an ID string that is turned into a
 * Joda zone when asked for.
 */
package com.sydato.persistence.guideset.guide

import com.google.gson.annotations.SerializedName
import org.joda.time.DateTimeZone

/**
 * What is known of a guide before its content is downloaded; read from JSON with Gson.
 */
class GuideSummary(
    @SerializedName("id") val id: String = "",
    @SerializedName("name") val name: String = "",
    @SerializedName("description") val description: String? = null,
    @SerializedName("timezone") val timeZone: String = "UTC",
    @SerializedName("venue") val venue: Venue? = null
) {
    /**
     * Resolved again on every read; Joda's forID throws IllegalArgumentException for an ID it
     * doesn't know.
     */
    val dateTimeZone: DateTimeZone
        get() = DateTimeZone.forID(timeZone)

    /**
     * The venue's location, as latitude and longitude doubles beside its name and address.
     */
    class Venue(
        @SerializedName("name") val name: String? = null,
        @SerializedName("address") val address: String? = null,
        @SerializedName("latitude") val latitude: Double = 0.0,
        @SerializedName("longitude") val longitude: Double = 0.0
    )
}
