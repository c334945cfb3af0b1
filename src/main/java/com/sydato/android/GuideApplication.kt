/*
 * Runs once at process start. It sets up RetrofitProvider and installs a LogAnalyticsTracker,
 * enabled or not by isAnalyticsTrackerEnabled. Only then does it set the app id, device id and
 * minimum app version properties.
 */
package com.sydato.android

import android.app.Application
import com.sydato.analytics.AnalyticsTrackerFactory
import com.sydato.analytics.AnalyticsTrackerUtil
import com.sydato.analytics.LogAnalyticsTracker
import com.sydato.rest.rest.RetrofitProvider

class GuideApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        RetrofitProvider.init(this)
        AnalyticsTrackerFactory.getInstance().tracker =
            LogAnalyticsTracker(AnalyticsTrackerUtil.isAnalyticsTrackerEnabled(this))
        AnalyticsTrackerUtil.setAppIdProperty(this)
        AnalyticsTrackerUtil.setDeviceIdProperty(this)
        AnalyticsTrackerUtil.setMinAppVersionProperty(this)
    }
}
