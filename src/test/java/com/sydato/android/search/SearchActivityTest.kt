/*
 * Robolectric tests of SearchActivity and GBSearchAdapter against a local BuilderApiServerProcess,
 * whose URL is put into RetrofitProvider.builderApiBaseUrl, and the sample database of guide "7".
 * Results arrive asynchronously, so rows() waits up to ten seconds, pumping the main looper, until
 * the HeaderViewListAdapter wraps an adapter. search() first clears the adapter so that the wait
 * only ends on the new result. The tests cover how local results are grouped and highlighted, live
 * results, gating by user and attendee, the menu track filter, cancelling of older searches and
 * short queries.
 */
package com.sydato.android.search

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.widget.FrameLayout
import android.widget.HeaderViewListAdapter
import android.widget.ListView
import android.widget.TextView
import com.sydato.BuilderApiServerProcess
import com.sydato.android.R
import com.sydato.android.attendance.util.RegisterUserManager
import com.sydato.android.migration.MigrationDbUtils
import com.sydato.android.model.GBObject
import com.sydato.android.persistence.GBSearchAdapter
import com.sydato.android.persistence.GuidebookDBAdapter
import com.sydato.persistence.util.GlobalsUtil
import com.sydato.rest.rest.RetrofitProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {

    private lateinit var server: BuilderApiServerProcess
    private lateinit var database: android.database.sqlite.SQLiteDatabase

    @Before
    fun setUp() {
        // A fresh server per test is closed in tearDown, and the Retrofit base URL is pointed at
        // it.
        server = BuilderApiServerProcess()
        RetrofitProvider.builderApiBaseUrl = server.url
        database = GuidebookDBAdapter(RuntimeEnvironment.getApplication(), "7").open().database
        MigrationDbUtils.executeSqlScript(database, File("samples/guide-7.sql").readText())
        // The user and attendee are global state that a test changes, so they are reset before
        // each one.
        GlobalsUtil.CURRENT_USER = null
        RegisterUserManager.get().setAttendeeId(RegisterUserManager.NO_ATTENDEE)
    }

    @After
    fun tearDown() = server.close()

    private fun start(query: String? = null): SearchActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), SearchActivity::class.java)
            .putExtra(SearchActivity.EXTRA_GUIDE, File("samples/guide-7.json").readText())
        query?.let { intent.putExtra(SearchActivity.EXTRA_QUERY, it) }
        return Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
    }

    /**
     * Loops until the condition holds or 10 000 ms pass, then asserts the condition once more so
     * that a timeout fails with "timed out".
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue("timed out", done())
    }

    private fun SearchActivity.rows(): List<GBObject> {
        val list = findViewById<ListView>(R.id.searchResults)
        waitFor { (list.adapter as HeaderViewListAdapter?)?.wrappedAdapter != null }
        // filterIsInstance drops any item that is not a GBObject, such as header positions.
        return (0 until list.adapter.count).map { list.adapter.getItem(it) }.filterIsInstance<GBObject>()
    }

    private fun SearchActivity.search(query: String): List<GBObject> {
        // With the adapter cleared, rows() cannot return the previous query's results.
        findViewById<ListView>(R.id.searchResults).adapter = null
        // Changing the query text is what starts the search.
        findViewById<TextView>(R.id.searchQuery).text = query
        return rows()
    }

    @Test
    fun searchGroupsLocalResultsHighlightsMatchesAndAppendsLiveOnes() {
        database.execSQL("UPDATE guide_track SET color = ' #1E5AA8 ' WHERE id = 1")
        val activity = start("robot")
        val rows = activity.rows()

        // Rows are grouped by catTrack: four rows with an empty track, then tracks 1, 2, 11 and
        // 12, and the live pdffile result last.
        assertEquals(listOf("Closing keynote", "Exhibition floor open", "Opening keynote: robots at work", "Robot arm workshop",
            "Closing keynote", "Opening keynote: robots at work", "Robot arm workshop", "Robo Arms Inc", "Robot Cafe", "Keynote slides"),
            rows.map { it.name })
        assertEquals(listOf("", "", "", "", "1", "1", "2", "11", "12", "pdffile"), rows.map { it.catTrack })
        // title is set on the first row of each group, where catTrack changes: 0 (""), 4 ("1"), 6
        // ("2"), 7 ("11"), 8 ("12") and 9 ("pdffile").
        assertEquals(listOf(0, 4, 6, 7, 8, 9), rows.indices.filter { rows[it].title })
        assertTrue(rows[3].snippet, rows[3].snippet.contains("<b>Robot</b> arm workshop"))
        // The live content search is sent with the query and indices=pdffile.
        assertTrue(server.requests.any { it.startsWith("GET /api/guides/7/guide-content-search/?query=robot&indices=pdffile") })

        // The row draws the track divider and marks the matched word, also at the start of the text.
        val list = activity.findViewById<ListView>(R.id.searchResults)
        // Adapter positions are shifted by the header count relative to rows(), so this draws
        // rows[3], Robot arm workshop.
        val row = list.adapter.getView(list.headerViewsCount + 3, null, FrameLayout(activity))
        val details = row.findViewById<TextView>(R.id.searchResultsDetails).text as Spanned
        // single() asserts one highlight, and it sits on the word at the start of the details
        // text.
        val span = details.getSpans(0, details.length, BackgroundColorSpan::class.java).single()
        assertEquals("Robot", details.substring(details.getSpanStart(span), details.getSpanEnd(span)))
        // rows[4] opens the track 1 group and draws a divider titled Keynotes.
        val keynotes = list.adapter.getView(list.headerViewsCount + 4, null, FrameLayout(activity))
        assertEquals("Keynotes", keynotes.findViewById<TextView>(R.id.searchDividerTitle).text.toString())

        // Clearing the box clears the list.
        assertEquals(emptyList<GBObject>(), activity.search(""))
        // Clearing the box leaves an empty list and a header that counts 0 results.
        assertEquals("0 results for \"\"", activity.findViewById<TextView>(R.id.searchResultsHeaderTitle).text.toString())
    }

    @Test
    fun poisNeedACategoryRowAndGatedContentNeedsItsAttendee() {
        val activity = start()
        // A multi-word query matches only the POI; the lounge and the museum are not returned
        // without a user.
        assertEquals(listOf("Robo Arms Inc"), activity.search("arms hall").map { it.name })
        assertEquals(emptyList<String>(), activity.search("lounge").map { it.name })
        assertEquals(emptyList<String>(), activity.search("museum").map { it.name })

        GlobalsUtil.CURRENT_USER = "ada"
        RegisterUserManager.get().setAttendeeId(900)
        // With a current user and attendee 900 set, the gated lounge now shows.
        assertEquals(listOf("Sponsor lounge"), activity.search("lounge").map { it.name })
        assertEquals(listOf("Sponsor lounge", "Sponsor prospectus"), activity.search("sponsor").map { it.name })
    }

    @Test
    fun withoutAScheduleOnlyEventsInAMenuTrackAreKept() {
        // The Schedule menu item is removed and a Schedule Track item for track 2 is added.
        database.execSQL("DELETE FROM guide_menu_item WHERE purpose = 'Schedule'")
        database.execSQL("INSERT INTO guide_menu_item (name, purpose, url) VALUES ('Workshops', 'Schedule Track', 'gb://schedule?track=2')")
        val activity = start()

        // Only track 2 events are kept, so no keynote event is found.
        assertEquals(listOf("Robot arm workshop", "Robot arm workshop"), activity.search("workshop arm").map { it.name })
        assertEquals(emptyList<String>(), activity.search("keynote").filter { it.type == "event" }.map { it.name })
    }

    @Test
    fun aNewerSearchCancelsTheOldersDeliveryAndShortQueriesStayLocal() {
        val activity = start()
        val delivered = mutableListOf<String?>()
        // The handler records the "query" string of each delivered message.
        val handler = Handler(Looper.getMainLooper()) { delivered.add(it.data.getString("query")); true }
        // The adapter is built on its own, so its searches can be driven directly.
        val search = GBSearchAdapter(activity, null, "7", GuidebookDBAdapter(activity, "7").open(), FrameLayout(activity))

        search.doMySearch("keynote", handler, false)
        // The second call comes right after the first. Only "workshop" is delivered, and the sleep
        // and idle that follow give a late delivery of "keynote" time to show up.
        search.doMySearch("workshop", handler, false)
        waitFor { delivered.isNotEmpty() }
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf<String?>("workshop"), delivered)
        assertEquals(listOf("Robot arm workshop", "Robot arm workshop"), search.allSearchResults!!.map { it.name })

        server.requests.clear()
        // A one-letter query is still delivered, but it makes no guide-content-search request.
        search.doMySearch("k", handler, false)
        waitFor { delivered.size == 2 }
        assertTrue(server.requests.toString(), server.requests.none { it.contains("guide-content-search") })
    }
}
