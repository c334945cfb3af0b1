/*
 * Checks, under Robolectric, what the analytics tracker writes to its info log: event names and
 * properties, the persistent properties added to each event, the guide-id filter, and the keyed
 * event queue. Each test starts from a cleared log and reads back only the info lines of the
 * tracking tag.
 */
package com.sydato.analytics

import android.util.Log
import org.robolectric.RuntimeEnvironment
import com.sydato.android.registration.SignUpMetrics
import com.sydato.rest.ApiUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AnalyticsTrackerTest {

    @Before
    fun clearLog() = ShadowLog.clear()

    private fun logged(): List<String> = ShadowLog.getLogsForTag(AnalyticsTrackerUtil.ANALYTICS_TRACKING_LOG_TAG)
        .filter { it.type == Log.INFO }.map { it.msg }

    private fun event(name: String, vararg properties: Pair<String, Any>) =
        TrackerEventBuilder(mapOf(*properties)).setEvent(name).build()

    @Test
    fun trackedEventReachesTheLogWithItsAndThePersistentProperties() {
        AnalyticsTrackerUtil.trackEvent(event("EventView", "guide_id" to "42", "event_id" to 7))

        val line = logged().single()
        assertTrue(line, line.startsWith("Event: EventView"))
        assertTrue(line, line.contains("guide_id: 42") && line.contains("event_id: 7"))
        // The app id, minimum app version and device id are not given by the event, so the tracker
        // must add them.
        assertTrue(line, line.contains("app_id: com.sydato.android"))
        assertTrue(line, line.contains("min_app_version: 1"))
        assertTrue(line, line.contains("device_id: " + ApiUtils.getUUID(RuntimeEnvironment.getApplication())))
    }

    @Test
    fun signUpMetricsReportThroughTheAppsMetrics() {
        val metrics = SignUpMetrics(AnalyticsTrackerFactory.getInstance().tracker!!)

        metrics.onCredentialsSubmitted(SignUpMetrics.SignUpFlow.EMAIL, "google")
        metrics.onFlowInitiated(SignUpMetrics.SignUpFlow.IGNORE, guideId = 3)
        metrics.onTermsAccepted(SignUpMetrics.SignUpFlow.IGNORE)

        // Only one line is expected after three metrics calls, so the flow-initiated and
        // terms-accepted calls with the IGNORE flow log nothing.
        val line = logged().single()
        assertTrue(line, line.startsWith("Event: AccountSetupCredentialsSubmitted"))
        assertTrue(line, line.contains("setup_method: email") && line.contains("social_provider: google"))
    }

    @Test
    fun guideIdFilterFallsBackToTheOriginGuideAndLetsDownloadsPass() {
        AnalyticsTrackerUtil.trackEvent(event("A", "guide_id" to "0", "origin_guide_id" to "42"))
        AnalyticsTrackerUtil.trackEvent(event("B", "guide_id" to "-3"))
        AnalyticsTrackerUtil.trackEvent(event("C", "guide_id" to "0", "origin_guide_id" to "-5"))
        AnalyticsTrackerUtil.trackEvent(event(AnalyticsTrackerUtil.EVENT_NAME_GUIDE_DOWNLOAD, "guide_id" to "abc"))
        AnalyticsTrackerUtil.trackEvent(event("", "guide_id" to "5"))
        AnalyticsTrackerUtil.trackEvent(event("D", "guide_id" to "abc"))

        // A passes through its origin guide 42 when guide_id is 0, and B passes with a negative
        // guide id. C, the unnamed event and D with a non-numeric id are dropped, while the
        // download event passes with a non-numeric id.
        assertEquals(listOf("A", "B", "GuideDownload"), logged().map { it.lines().first().removePrefix("Event: ") })
    }

    @Test
    fun queuedEventsAreKeptByIdUntilDequeued() {
        val session = event("GuideSession", "guide_id" to "9")
        AnalyticsTrackerUtil.enqueueTrackingEvent("session", session)
        // An event whose guide ids would be filtered out is not queued at all.
        AnalyticsTrackerUtil.enqueueTrackingEvent("rejected", event("GuideSession", "guide_id" to "-1", "origin_guide_id" to "-1"))

        assertTrue(AnalyticsTrackerUtil.isTrackingEventQueued("session"))
        assertFalse(AnalyticsTrackerUtil.isTrackingEventQueued("rejected"))
        assertSame(session, AnalyticsTrackerUtil.dequeueTrackingEvent("session"))
        assertFalse(AnalyticsTrackerUtil.isTrackingEventQueued("session"))
        // Queueing and dequeueing log nothing.
        assertTrue(logged().isEmpty())
    }
}
