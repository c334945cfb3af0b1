package com.sydato.android.model

/**
 * A point of interest; catTrack is its category.
 */
class POI(
    name: String?,
    snippet: String,
    idString: String?,
    catTrack: String?,
    location: String?,
    override val label: String?
) : GBObject(name, snippet, idString, catTrack, location, "poi")
