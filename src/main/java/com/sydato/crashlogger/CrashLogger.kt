package com.sydato.crashlogger

import android.util.Log

/**
 * Records handled exceptions; here they go to the log.
 */
object CrashLogger {
    private const val TAG = "CrashLogger"

    @JvmStatic
    fun logException(throwable: Throwable) {
        Log.e(TAG, throwable.toString(), throwable)
    }
}
