/*
 * Lazily creates one process-wide factory through double-checked locking, and that factory holds a
 * tracker that callers assign and read.
 */
package com.sydato.analytics

class AnalyticsTrackerFactory private constructor() {
    var tracker: AnalyticsTracker? = null
    companion object {
        @Volatile
        private var instance: AnalyticsTrackerFactory? = null
        private fun setInstance(newInstance: AnalyticsTrackerFactory) {
            instance = newInstance
        }
        @JvmStatic
        fun getInstance(): AnalyticsTrackerFactory {
            // Rechecked under the lock so that threads racing past the first check create only one
            // factory.
            if (instance == null) {
                synchronized(AnalyticsTrackerFactory::class.java) {
                    if (instance == null) instance = AnalyticsTrackerFactory()
                }
            }
            return instance !!
        }
    }
}
