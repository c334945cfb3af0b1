package com.sydato.rest

import android.content.Context
import android.preference.PreferenceManager
import java.util.UUID

object ApiUtils {
    private const val PREF_DEVICE_UUID = "device_uuid"

    /**
     * The device id: made once and kept in the default preferences, so it stays the same across
     * launches.
     */
    @JvmStatic
    @Synchronized
    fun getUUID(context: Context?): String {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        return preferences.getString(PREF_DEVICE_UUID, null) ?: UUID.randomUUID().toString().also {
            preferences.edit().putString(PREF_DEVICE_UUID, it).apply()
        }
    }
}
