/*
 * Exercises the date, time and photo cards and the two dropdown adapters on a plain activity, with
 * no survey screen. The card helper repeats the survey adapter's setup order: tag, shared
 * view-model map, then bind. Every card uses the tag "q" and the same map, so a second card bound
 * to the same question reads back the answer the first one wrote. Spinners are driven by clicking
 * dropdown rows, where position 0 is the placeholder.
 */
package com.sydato.survey.view.card

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.Spinner
import android.widget.TextView
import com.google.gson.Gson
import com.sydato.models.TranslatableField
import com.sydato.module_common.activity.ObservableActivity
import com.sydato.persistence.util.GlobalsUtil
import com.sydato.survey.R
import com.sydato.survey.adapter.DropdownDateAdapter
import com.sydato.survey.adapter.DropdownTimeAdapter
import com.sydato.survey.model.SurveyItemViewModel
import com.sydato.survey.model.UserAnswer
import com.sydato.survey.model.question.DateQuestion
import com.sydato.survey.model.question.PhotoQuestion
import com.sydato.survey.model.question.TimeQuestion
import com.sydato.survey.view.SurveyItemView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class DateTimeCardsTest {

    /**
     * JUnit makes a new instance for each test, so every test gets its own activity and an empty
     * map.
     */
    private val activity = Robolectric.buildActivity(ObservableActivity::class.java).setup().get()
    private val viewModels = LinkedHashMap<String, SurveyItemViewModel>()
    private val text = TranslatableField().apply { put("en", "When?") }

    /** A card as the survey adapter makes it: tagged, given the view models, then bound. */
    private fun <T : SurveyItemView<Q>, Q : Any> card(layout: Int, question: Q): T {
        @Suppress("UNCHECKED_CAST")
        val card = LayoutInflater.from(activity).inflate(layout, null) as T
        // The tag is the card's key into the view-model map; the tests read answers back under
        // "q".
        card.tag = "q"
        card.setViewModel(viewModels)
        card.bindObject(question)
        return card
    }

    private fun View.pick(spinnerId: Int, position: Int) {
        val spinner = findViewById<Spinner>(spinnerId)
        spinner.adapter.getDropDownView(position, null, spinner).performClick()
    }

    private fun View.position(spinnerId: Int) = findViewById<Spinner>(spinnerId).selectedItemPosition

    @Test
    fun dateCardWritesItsFormatAndReadsItBack() {
        val question = DateQuestion(1, 1, "q", "date", text, true, 0, "day_month_year")
        val card = card<DateQuestionCard, DateQuestion>(R.layout.question_card_date, question)
        card.pick(R.id.dropdownSpinnerMonth, 3)
        // With only the month picked, the answer holds the "inprogress" marker instead of a
        // partial date.
        assertEquals("inprogress", viewModels["q"]!!.answer!!.answer)
        card.pick(R.id.dropdownSpinnerDayType2, 7)
        card.pick(R.id.dropdownSpinnerYear2, 125)
        // day_month_year puts the day first: day position 7, month position 3 and year position
        // 125 (2024) give "07/03/2024".
        assertEquals("07/03/2024", viewModels["q"]!!.answer!!.answer)

        val again = card<DateQuestionCard, DateQuestion>(R.layout.question_card_date, question)
        // A new card for the same question turns the stored text back into the same spinner
        // positions.
        assertEquals(listOf(3, 7, 125), listOf(R.id.dropdownSpinnerMonth, R.id.dropdownSpinnerDayType2, R.id.dropdownSpinnerYear2).map { again.position(it) })
    }

    @Test
    fun dateCardKeepsTheDayInsideTheChosenMonth() {
        val question = DateQuestion(1, 1, "q", "date", text, true, 0, "month_day_year")
        val card = card<DateQuestionCard, DateQuestion>(R.layout.question_card_date, question)
        // Day 31 is picked first; choosing February (position 2) of 2023, not a leap year, pulls
        // the day back to 28.
        card.pick(R.id.dropdownSpinnerDayType1, 31)
        card.pick(R.id.dropdownSpinnerYear2, 2023 - 1900 + 1)
        card.pick(R.id.dropdownSpinnerMonth, 2)
        assertEquals("02/28/2023", viewModels["q"]!!.answer!!.answer)
    }

    @Test
    fun photoCardWithAnEmptyStoredAlbumMakesANewOne() {
        GlobalsUtil.GUIDE_ID = "7"
        // A stored answer with album 0 and no text counts as having no album.
        viewModels["q"] = SurveyItemViewModel().apply { answer = Gson().fromJson("""{"album": 0, "answer": null}""", UserAnswer::class.java) }
        val card = card<PhotoQuestionCard, PhotoQuestion>(R.layout.question_card_photo, PhotoQuestion(1, 1, "q", "photo", text, true, 0).apply { questionNumber = "1" })
        // The visible progress view shows that the card has begun making a new album on binding.
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.progress).visibility)
    }

    @Test
    fun timeCardWritesItsFormatAndReadsItBack() {
        val question = TimeQuestion(1, 1, "q", "time", text, true, 0, "twelve_hour", true)
        val card = card<TimeQuestionCard, TimeQuestion>(R.layout.question_card_time, question)
        card.pick(R.id.dropdownSpinnerHour, 10)
        assertEquals("inprogress", viewModels["q"]!!.answer!!.answer)
        card.pick(R.id.dropdownSpinnerMin, 6)
        card.pick(R.id.dropdownSpinnerTF, 2)
        card.pick(R.id.dropdownSpinnerTZ, 1) // the zone list starts with the default zone
        // Hour position 10 and minute position 6 give 09 and 05, so both lists start at 00; period
        // position 2 is PM, and the zone's id follows after a space.
        assertEquals("09:05 PM " + TimeZone.getDefault().id, viewModels["q"]!!.answer!!.answer)

        val again = card<TimeQuestionCard, TimeQuestion>(R.layout.question_card_time, question)
        val spinners = listOf(R.id.dropdownSpinnerHour, R.id.dropdownSpinnerMin, R.id.dropdownSpinnerTF, R.id.dropdownSpinnerTZ)
        // All four spinners, the zone included, come back at the positions that were picked.
        assertEquals(listOf(10, 6, 2, 1), spinners.map { again.position(it) })
    }

    @Test
    fun dropdownAdaptersPutAPlaceholderBeforeTheChoices() {
        val clicks = mutableListOf<Pair<Int, Int>>()
        val parent = FrameLayout(activity)
        // Each adapter gets two choices and a listener that records the position and the type the
        // adapter was built with.
        val date = DropdownDateAdapter(activity, mutableListOf("first", "second"), DateQuestionCard.TYPE_DATE_MONTH,
            object : DropdownDateAdapter.SpinnerItemClickListener {
                override fun onItemClick(position: Int, type: Int) { clicks.add(position to type) }
            })
        val time = DropdownTimeAdapter(activity, mutableListOf("first", "second"), TimeQuestionCard.TYPE_TIME_ZONE,
            object : DropdownTimeAdapter.SpinnerItemClickListener {
                override fun onItemClick(position: Int, type: Int) { clicks.add(position to type) }
            })
        for ((adapter, placeholder) in listOf(date to "Mon", time to "Timezone")) {
            fun label(row: View) = row.findViewById<TextView>(R.id.spinnerItemLabel).text.toString()
            // The count is the two choices plus the placeholder, whose label depends on the type:
            // "Mon" for the month list, "Timezone" for the zone list.
            assertEquals(3, adapter.count)
            assertEquals(listOf(placeholder, "first", "second"), (0..2).map { label(adapter.getView(it, null, parent)) })
            // In the open dropdown the placeholder can't be picked, and the last row has no keyline.
            assertEquals(View.GONE, adapter.getDropDownView(0, null, parent).visibility)
            assertEquals(View.VISIBLE, adapter.getDropDownView(1, null, parent).findViewById<View>(R.id.keyline).visibility)
            val last = adapter.getDropDownView(2, null, parent)
            assertEquals(View.GONE, last.findViewById<View>(R.id.keyline).visibility)
            assertEquals("second", label(last))
            last.performClick()
        }
        // Clicking the last row reports position 2, counting the placeholder, together with the
        // adapter's type.
        assertEquals(listOf(2 to DateQuestionCard.TYPE_DATE_MONTH, 2 to TimeQuestionCard.TYPE_TIME_ZONE), clicks)
    }
}
