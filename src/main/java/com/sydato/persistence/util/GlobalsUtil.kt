package com.sydato.persistence.util

import com.sydato.persistence.guideset.guide.Guide

/**
 * The guide that is open and the signed-in user, shared by the screens.
 */
object GlobalsUtil {
    @JvmField
    var GUIDE_ID: String = ""

    @JvmField
    var GUIDE: Guide? = null

    /** The signed-in user's account id; null when nobody is signed in. */
    @JvmField
    var CURRENT_USER: String? = null
}
