package com.sydato.android.model

/**
 * A guide item shown in search results; title marks the first item of its group, which draws the
 * group's divider, and snippet holds the matched text with <b>..</b> marks.
 */
open class GBObject(
    var name: String?,
    var snippet: String,
    var idString: String?,
    var catTrack: String?,
    var location: String?,
    val type: String
) {
    var title: Boolean = false
    open val label: String?
        get() = null
}
