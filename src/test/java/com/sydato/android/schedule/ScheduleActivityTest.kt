/*
 * Robolectric tests of ScheduleActivity for guide "7". Before each test the database is filled
 * from a sample SQL script, and each activity gets the sample guide JSON and a date as extras.
 * Lists load off the main thread, so settle() pumps the main looper with short sleeps between
 * steps. Rows are found by title in the ScheduleAdapter and scrolled into view so their add button
 * is bound. The tests cover listing by date, the add, full and waitlist button states with their
 * confirm dialogs, ad hoc rows, search, track limits, the day offset, the position of now,
 * EventBus reloads and a disabled date.
 */
package com.sydato.android.schedule

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.sydato.android.R
import com.sydato.android.controller.Now
import com.sydato.android.migration.MigrationDbUtils
import com.sydato.android.persistence.GuidebookDBAdapter
import com.sydato.android.schedule.eventlist.adapter.ScheduleAdapter
import com.sydato.android.schedule.fragment.ScheduleFragment
import com.sydato.android.schedule.util.ScheduleUtil
import com.sydato.ui.component.SpaceAwareEmptyState
import org.greenrobot.eventbus.EventBus
import org.joda.time.DateTime
import org.joda.time.DateTimeUtils
import org.joda.time.DateTimeZone
import org.joda.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ScheduleActivityTest {

    @Before
    fun fillGuide() {
        // The script runs against the same database that GuidebookDBAdapter opens for guide "7",
        // so the activity reads these rows.
        val database = GuidebookDBAdapter(RuntimeEnvironment.getApplication(), "7").open().database
        MigrationDbUtils.executeSqlScript(database, File("samples/guide-7.sql").readText())
    }

    /**
     * 25 rounds of idling with a 20 ms sleep give worker threads about half a second to post
     * results. A slower load would leave the checks looking at old rows.
     */
    private fun settle() {
        repeat(25) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun start(date: String, vararg extras: Pair<String, Any>): ScheduleActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), ScheduleActivity::class.java)
            .putExtra("guide", File("samples/guide-7.json").readText()).putExtra("date", date).putExtra("isEnabledDate", true)
        // Booleans stay booleans and anything else is put as its toString(). A later extra with
        // the same key replaces the default, so "isEnabledDate" to false overrides the true above.
        for ((key, value) in extras) if (value is Boolean) intent.putExtra(key, value) else intent.putExtra(key, value.toString())
        val activity = Robolectric.buildActivity(ScheduleActivity::class.java, intent).setup().get()
        settle()
        return activity
    }

    private val ScheduleActivity.recycler: RecyclerView get() = findViewById(R.id.recycler)
    private val ScheduleActivity.adapter: ScheduleAdapter get() = recycler.adapter as ScheduleAdapter
    /**
     * Reads titles from the adapter's data, so rows off screen count as well.
     */
    private fun ScheduleActivity.titles() = adapter.rowData.map { it.eventTitleString }
    /**
     * Expects exactly one fragment in the activity, which holds exactly one child, the
     * ScheduleFragment; single() throws otherwise.
     */
    private fun ScheduleActivity.schedule() = supportFragmentManager.fragments.single().childFragmentManager.fragments.single() as ScheduleFragment

    /**
     * Scrolling and settling make the row's view holder exist, because
     * findViewHolderForAdapterPosition returns null for rows that are not bound. A missing title
     * gives an index of -1, and the test fails here.
     */
    private fun ScheduleActivity.button(title: String): Button {
        val position = titles().indexOf(title)
        recycler.scrollToPosition(position)
        settle()
        return recycler.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(R.id.addToSchedule)
    }

    /** Taps the add button of the row with that title, as a user does, and returns it after the reload. */
    private fun ScheduleActivity.tapAdd(title: String): Button {
        // The button is looked up again after the reload, since the row may now be bound to
        // another holder.
        button(title).performClick()
        settle()
        return button(title)
    }

    /**
     * The cast fails if the latest dialog is not an appcompat AlertDialog; the title comes from
     * its alertTitle view.
     */
    private fun latestDialogTitle(): String {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        return dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()
    }

    @Test
    fun theDateShowsItsEventsAndMyScheduleChangesReloadTheList() {
        val activity = start("2027-05-04")
        assertEquals(listOf("Exhibition floor open", "Opening keynote: robots at work", "Robot arm workshop", "Lunch with Sam",
            "Hands-on lab", "Panel: future of work", "VIP dinner", "Late night hackathon"), activity.titles())

        // The first tap adds the session, and its label turns to Added.
        assertEquals("Added", activity.tapAdd("Robot arm workshop").text.toString())
        assertTrue(ScheduleUtil.isAddedToMySchedule(activity, 102))

        assertEquals("Added", activity.tapAdd("Hands-on lab").text.toString())
        // Tapping an added row asks for confirmation through the UNREGISTER dialog; the session
        // stays added until the positive button is pressed.
        activity.tapAdd("Hands-on lab")
        assertEquals(activity.getString(R.string.UNREGISTER_TITLE), latestDialogTitle())
        assertTrue(ScheduleUtil.isAddedToMySchedule(activity, 109))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Settling after the positive button lets the removal and the list reload finish.
        settle()
        assertFalse(ScheduleUtil.isAddedToMySchedule(activity, 109))
        assertEquals("Add", activity.button("Hands-on lab").text.toString())
    }

    @Test
    fun fullSessionsWaitlistOrRefuseAndMyScheduleListsOnlyWhatWasAdded() {
        var activity = start("2027-05-04")
        // A full session only gets the Full label and the SCHEDULE_SESSION_FULL toast; it is not
        // added.
        assertEquals("Full", activity.tapAdd("VIP dinner").text.toString())
        assertEquals(activity.getString(R.string.SCHEDULE_SESSION_FULL), ShadowToast.getTextOfLatestToast())
        assertFalse(ScheduleUtil.isAddedToMySchedule(activity, 108))

        // This session takes the user onto its waitlist instead of adding them.
        assertEquals("Waitlisted", activity.tapAdd("Panel: future of work").text.toString())
        assertTrue(ScheduleUtil.isOnWaitlist(activity, 107))
        // A second tap asks to leave the waitlist; the negative button keeps the waitlist entry.
        activity.tapAdd("Panel: future of work")
        assertEquals(activity.getString(R.string.UNWAITLIST_TITLE), latestDialogTitle())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertTrue(ScheduleUtil.isOnWaitlist(activity, 107))

        // A new activity in my-schedule mode lists the ad hoc lunch row and the waitlisted panel,
        // but not the refused VIP dinner.
        activity = start("2027-05-04", "isMySchedule" to true)
        assertEquals(listOf("Lunch with Sam", "Panel: future of work"), activity.titles())
    }

    @Test
    fun adHocRowsAreNeverAdded() {
        val activity = start("2027-05-04")
        val lunch = activity.titles().indexOf("Lunch with Sam")
        // Calls the fragment's handler directly with the row position, so the button is bypassed.
        activity.schedule().onAddToMySchedule(activity, lunch)
        settle()
        assertFalse(ScheduleUtil.isAddedToMySchedule(activity, 106))
        assertNull(ShadowToast.getLatestToast())
    }

    @Test
    fun searchFiltersByTitleLocationAndDescription() {
        // The first query matches a title in spite of its case. The sorted compare lets "room 2"
        // return its two matches in either order.
        assertEquals(listOf("Panel: future of work"), start("2027-05-04", "search" to "PANEL").titles())
        assertEquals(listOf("Hands-on lab", "Robot arm workshop").sorted(), start("2027-05-04", "search" to "room 2").titles().sorted())
        assertEquals(listOf("Robot arm workshop"), start("2027-05-04", "search" to "laptop").titles())
    }

    @Test
    fun theDayStartsAtTheHourOffsetAndTracksLimitIt() {
        // Only the closing keynote belongs to 2027-05-05; the late night hackathon stays under
        // 2027-05-04.
        assertEquals(listOf("Closing keynote"), start("2027-05-05").titles())
        // An all-day event belongs to its own date only, though its 00:00 start lies in the day before.
        GuidebookDBAdapter(RuntimeEnvironment.getApplication(), "7").open().database.execSQL("INSERT INTO guide_event " +
            "(id, name, start_time, end_time, all_day) VALUES (110, 'Demo day', '2027-05-05T00:00', '2027-05-05T23:59', 1)")
        // The all-day row comes before the timed keynote on its own date.
        assertEquals(listOf("Demo day", "Closing keynote"), start("2027-05-05").titles())
        assertFalse("Demo day" in start("2027-05-04").titles())
        // "tracks" is put as the string "2" and keeps only the events of track 2.
        assertEquals(listOf("Robot arm workshop", "Late night hackathon"), start("2027-05-04", "tracks" to "2").titles())
    }

    @Test
    fun todayScrollsToTheFirstTimedSessionThatHasNotEnded() {
        // Joda's clock is fixed at 10:30 New York time, and the finally block restores the system
        // clock so later tests see real time.
        DateTimeUtils.setCurrentMillisFixed(DateTime(2027, 5, 4, 10, 30, DateTimeZone.forID("America/New_York")).millis)
        try {
            val activity = start("2027-05-04")
            // Index 2 is Robot arm workshop in the listed order; the two rows above it do not
            // count as the first timed session that has not ended.
            assertEquals(2, activity.adapter.getNowPosition())
            // Once the list has scrolled to now, the pending flag for that date is cleared.
            assertFalse(Now.isNowTimePending(LocalDate(2027, 5, 4)))
        } finally {
            DateTimeUtils.setCurrentMillisSystem()
        }
    }

    @Test
    fun aRefreshShowsNewRowsOverTheEmptyStateAndATrackChangeReplacesALoadUnderWay() {
        // No events fall on 2027-05-06, so the empty state shows.
        val empty = start("2027-05-06")
        assertEquals(View.VISIBLE, empty.findViewById<View>(R.id.emptyScroll).visibility)
        GuidebookDBAdapter(RuntimeEnvironment.getApplication(), "7").open().database.execSQL("INSERT INTO guide_event " +
            "(id, name, start_time, end_time, all_day) VALUES (111, 'Farewell', '2027-05-06T10:00', '2027-05-06T11:00', 0)")
        // A Refresh posted on the default EventBus reloads the list from the database, and the
        // directly inserted row replaces the empty state.
        EventBus.getDefault().post(ScheduleFragment.Refresh())
        settle()
        assertEquals(listOf("Farewell"), empty.titles())
        assertEquals(View.GONE, empty.findViewById<View>(R.id.emptyScroll).visibility)

        val day = start("2027-05-04")
        EventBus.getDefault().post(ScheduleFragment.Refresh())
        // Both posts go out before the activity settles. The final list holds only track 2, so the
        // track change replaced the refresh that was still running.
        EventBus.getDefault().post(ScheduleFragment.RefreshTracks(Bundle().apply { putLongArray("tracks", longArrayOf(2)) }))
        settle()
        assertEquals(listOf("Robot arm workshop", "Late night hackathon"), day.titles())
    }

    @Test
    fun aDateThatIsNotEnabledShowsOnlyTheEmptyState() {
        val activity = start("2027-05-04", "isEnabledDate" to false)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.emptyScroll).visibility)
        assertEquals(View.GONE, activity.recycler.visibility)
        // A disabled date never gets an adapter, not even an empty one.
        assertNull(activity.recycler.adapter)
        val empty = activity.findViewById<SpaceAwareEmptyState>(R.id.emptyState)
        // The message is read from the empty state's second child.
        assertEquals(activity.getString(R.string.SCHEDULE_NO_EVENTS), (empty.getChildAt(1) as TextView).text.toString())
    }
}
