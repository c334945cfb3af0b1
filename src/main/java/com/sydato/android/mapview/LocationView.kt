package com.sydato.android.mapview

/**
 * Something that shows one place: the Google map or, without Play services, the empty view.
 */
interface LocationView {
    fun setLocation(lat: Double, lon: Double)
}
