/*
 * Robolectric tests start GuideDownloadActivity with a guide passed as JSON and check the details
 * text, the Google map pin and the maps intent sent on a click. mapOf() waits for the MapView's
 * async map by idling the main looper, so each marker check reads the map as it stands at that
 * moment. The last test runs GoogleLocationView alone inside a plain Activity, so a pin set before
 * the map exists can be followed through to the ready map. A guide without a venue hides both the
 * map and the location text.
 */
package com.sydato.android.home.guide_download

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.sydato.android.R
import com.sydato.android.mapview.GoogleLocationFragment
import com.sydato.android.mapview.GoogleLocationView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GuideDownloadTest {

    /**
     * This raw string is a JSON member, not an object, so it can be spliced into a guide object.
     * Its leading quote opens the "venue" key.
     */
    private val venue = """"venue": {"name": "Congress Centre", "address": "Kade 1", "latitude": 52.25, "longitude": 4.5}"""

    /**
     * Idling after setup lets posted work, such as the map callback, run before the caller checks
     * the views.
     */
    private fun start(guideJson: String): GuideDownloadActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), GuideDownloadActivity::class.java)
            .putExtra(GuideDownloadActivity.EXTRA_GUIDE, guideJson)
        val activity = Robolectric.buildActivity(GuideDownloadActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /**
     * This helper shadows Kotlin's mapOf inside the class. The callback stores the map, and the !!
     * fails the test if the callback has not run after idling.
     */
    private fun mapOf(view: MapView): GoogleMap {
        var map: GoogleMap? = null
        view.getMapAsync { map = it }
        shadowOf(Looper.getMainLooper()).idle()
        return map!!
    }

    private fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

    @Test
    fun detailsShowTheGuideAndTheMapOpensTheVenueInTheMapsApp() {
        val activity = start("""{"id": "7", "name": "Harbour Days", "description": "Talks by the harbour.", $venue}""")
        assertEquals("Harbour Days", activity.text(R.id.detailsHeader))
        assertEquals("Talks by the harbour.", activity.text(R.id.detailsDescription))
        // The location line is the venue name and address joined by a newline.
        assertEquals("Congress Centre\nKade 1", activity.text(R.id.detailsLocation))
        // The button label is the download_guide format filled with the guide name.
        assertEquals(activity.getString(R.string.download_guide, "Harbour Days"), activity.text(R.id.downloadButtonView))

        val mapView = activity.findViewById<MapView>(R.id.googleLocationView)
        // single() also asserts that exactly one marker exists.
        val marker = mapOf(mapView).markers.single().position
        assertEquals(listOf(52.25, 4.5), listOf(marker.latitude, marker.longitude))
        // A new location replaces the pin.
        (activity.supportFragmentManager.findFragmentById(R.id.googleLocationView) as GoogleLocationFragment).setLocation(52.5, 4.75)
        // The new location reaches the map only after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle()
        // single() again proves that the old pin was replaced, not kept next to the new one.
        assertEquals(4.75, mapOf(mapView).markers.single().position.longitude, 0.0)

        // The click opens a geo URI built from the guide's venue: 52.25,4.5 and the name with its
        // space encoded as %20. The 52.5,4.75 set above on the fragment does not appear in it.
        mapView.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("geo:52.25,4.5?q=52.25,4.5(Congress%20Centre)", started.dataString)
    }

    @Test
    fun aGuideWithoutVenueHidesTheMapAndTheLocation() {
        // This guide has only an id and a name, with no venue object.
        val activity = start("""{"id": "8", "name": "Online Days"}""")
        assertEquals(View.GONE, activity.findViewById<View>(R.id.locationMap).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.detailsLocation).visibility)
        // The map can still be obtained, but it carries no pin.
        assertEquals(0, mapOf(activity.findViewById(R.id.googleLocationView)).markers.size)
    }

    @Test
    fun googleLocationViewDropsAPinSetBeforeTheMapWasReadyOnce() {
        // A bare Activity hosts the view, so no guide layout takes part.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = GoogleLocationView(activity, null)
        // A location set before the map exists is held, and the view stays invisible until then.
        view.setLocation(52.25, 4.5)
        assertEquals(View.INVISIBLE, view.visibility)

        // Attaching the view lets its map become ready.
        activity.setContentView(view)
        val map = mapOf(view)

        assertEquals(View.VISIBLE, view.visibility)
        // The held pin is dropped exactly once when the map arrives.
        assertEquals(1, map.markers.size)
        assertEquals(4.5, map.markers.single().position.longitude, 0.0)
        // Once the map is ready, setLocation moves the single pin at once, without idling.
        view.setLocation(52.5, 4.75)
        assertEquals(4.75, map.markers.single().position.longitude, 0.0)
    }
}
