/*
 * Builds a two-button confirm dialog whose buttons forward the dialog to a Listener. The public
 * create uses the unregister texts. The internal overload takes the title, message and confirm
 * resources, so UnwaitlistDialog reuses the same buttons and listener wiring with its own texts.
 */
package com.sydato.android.app.fragment

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.sydato.android.R

/**
 * Asks before the user gives up a registration-required session's seat.
 */
object UnregisterDialog {

    interface Listener {
        fun onPositive(dialog: DialogInterface?)
        fun onNegative(dialog: DialogInterface?)
    }

    @JvmStatic
    fun create(context: Context?, listener: Listener): AlertDialog =
        create(context, listener, R.string.UNREGISTER_TITLE, R.string.UNREGISTER_MESSAGE, R.string.UNREGISTER_CONFIRM)

    /**
     * The context must not be null: the !! throws NullPointerException before any dialog is built.
     */
    internal fun create(context: Context?, listener: Listener, title: Int, message: Int, confirm: Int): AlertDialog =
        AlertDialog.Builder(context!!)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(confirm) { dialog, _ -> listener.onPositive(dialog) }
            .setNegativeButton(R.string.CANCEL) { dialog, _ -> listener.onNegative(dialog) }
            .create()
}
