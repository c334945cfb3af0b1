/*
 * Opens the guide whose summary is in the Intent and hosts a ScheduleContainerFragment for one
 * date. The guide globals are set and its database opened before the layout is inflated and the
 * fragment is added. Intent extras are copied into the fragment's arguments, with missing flags as
 * false.
 */
package com.sydato.android.schedule

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.sydato.android.R
import com.sydato.android.persistence.GuidebookDBAdapter
import com.sydato.android.schedule.fragment.ScheduleContainerFragment
import com.sydato.persistence.guideset.guide.Guide
import com.sydato.persistence.guideset.guide.GuideSummary
import com.sydato.persistence.util.GlobalsUtil
import org.joda.time.LocalDate

/**
 * The schedule of one date of the guide in the Intent. Extras: guide (its summary as JSON), date
 * (yyyy-MM-dd), isEnabledDate, isMySchedule, isScheduleTrack, tracks (track ids, e.g. "1 2") and
 * search.
 */
class ScheduleActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val summary = Gson().fromJson(intent.getStringExtra("guide"), GuideSummary::class.java)
        // These globals are static and shared app-wide, so they now point at this guide. The
        // summary id is a string, and toInt throws NumberFormatException for a non-numeric id.
        GlobalsUtil.GUIDE_ID = summary.id
        GlobalsUtil.GUIDE = Guide(summary.id.toInt(), summary)
        GuidebookDBAdapter(this, summary.id).open()
        setContentView(R.layout.schedule_activity)

        val date = LocalDate.parse(intent.getStringExtra("date"))
        title = summary.name + " - " + date.toString("EEE, MMM d")
        // On recreation the fragment manager restores the earlier fragment, and adding another
        // here would stack a second one.
        if (savedInstanceState == null) {
            val arguments = Bundle()
            arguments.putSerializable("date", date)
            for (flag in listOf("isEnabledDate", "isMySchedule", "isScheduleTrack")) {
                arguments.putBoolean(flag, intent.getBooleanExtra(flag, false))
            }
            // Any run of non-digits separates the ids, so "1 2" and "1,2" both give [1, 2]. Empty
            // pieces, such as the one a leading separator leaves, are dropped.
            intent.getStringExtra("tracks")?.let { tracks ->
                arguments.putLongArray("tracks", tracks.split(Regex("\\D+")).filter { it.isNotEmpty() }.map { it.toLong() }.toLongArray())
            }
            // A missing search becomes "", so the arguments always hold the key.
            arguments.putString("search", intent.getStringExtra("search") ?: "")
            supportFragmentManager.beginTransaction()
                .add(R.id.scheduleActivityContent, ScheduleContainerFragment.newInstance(arguments))
                .commit()
        }
    }
}
