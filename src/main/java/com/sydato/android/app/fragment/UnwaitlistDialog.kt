package com.sydato.android.app.fragment

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.sydato.android.R

/**
 * Asks before the user gives up a registration-required session's waitlist place.
 */
object UnwaitlistDialog {

    interface Listener : UnregisterDialog.Listener

    @JvmStatic
    fun create(context: Context?, listener: Listener): AlertDialog =
        UnregisterDialog.create(context, listener, R.string.UNWAITLIST_TITLE, R.string.UNWAITLIST_MESSAGE, R.string.UNWAITLIST_CONFIRM)
}
