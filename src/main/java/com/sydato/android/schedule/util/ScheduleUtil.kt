package com.sydato.android.schedule.util

import android.content.Context
import android.os.Bundle
import com.sydato.persistence.util.GlobalsUtil

/**
 * My Schedule and the waitlist places are kept on the device, per guide. A waitlisted session
 * counts as added.
 */
object ScheduleUtil {
    private const val MY_SCHEDULE = "events"
    private const val WAITLIST = "waitlist"

    private fun preferences(context: Context?) =
        context!!.getSharedPreferences("my_schedule_" + GlobalsUtil.GUIDE_ID, Context.MODE_PRIVATE)

    private fun ids(context: Context?, key: String): Set<String> = preferences(context).getStringSet(key, null) ?: emptySet()

    private fun edit(context: Context?, key: String, change: MutableSet<String>.() -> Unit) {
        val ids = ids(context, key).toMutableSet().apply(change)
        preferences(context).edit().putStringSet(key, ids).apply()
    }

    /** The schedule shows only My Schedule's events. */
    @JvmStatic
    fun isAttending(arguments: Bundle?): Boolean = arguments?.getBoolean("isMySchedule", false) ?: false

    /** The track ids a schedule is limited to; null for all tracks. */
    @JvmStatic
    fun getTracks(arguments: Bundle?): List<Long>? = arguments?.getLongArray("tracks")?.toList()?.takeIf { it.isNotEmpty() }

    @JvmStatic
    fun isAddedToMySchedule(context: Context?, id: Long): Boolean =
        id.toString() in ids(context, MY_SCHEDULE) || isOnWaitlist(context, id)

    @JvmStatic
    fun isOnWaitlist(context: Context?, id: Long): Boolean = id.toString() in ids(context, WAITLIST)

    @JvmStatic
    fun addToMySchedule(context: Context?, id: Long) = edit(context, MY_SCHEDULE) { add(id.toString()) }

    @JvmStatic
    fun addToWaitlist(context: Context?, id: Long) = edit(context, WAITLIST) { add(id.toString()) }

    @JvmStatic
    fun removeFromMySchedule(context: Context?, id: Long) {
        edit(context, MY_SCHEDULE) { remove(id.toString()) }
        edit(context, WAITLIST) { remove(id.toString()) }
    }
}
