package com.sydato.android.schedule.details.fragment

import android.content.Context
import androidx.fragment.app.Fragment
import com.sydato.persistence.Persistence

/**
 * A session's details; getSessionDetailsContext reads what they show from the guide's database.
 */
class SessionDetailsFragment : Fragment() {

    class SessionDetailsContext(val description: String)

    companion object {
        /**
         * The details of event eventId of guide guideId; null when the guide is not open. An
         * event without a description has "".
         */
        @JvmStatic
        fun getSessionDetailsContext(context: Context?, itemType: Int, guideId: Int, eventId: Long, fromNotification: Boolean): SessionDetailsContext? {
            val database = Persistence.GUIDE_SESSION[guideId.toString()]?.database ?: return null
            database.rawQuery("SELECT COALESCE(description, '') FROM guide_event WHERE id = ?", arrayOf(eventId.toString())).use {
                return SessionDetailsContext(if (it.moveToFirst()) it.getString(0) else "")
            }
        }
    }
}
