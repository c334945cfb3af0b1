package com.sydato.survey.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sydato.BuilderApiServerProcess
import com.sydato.rest.rest.RetrofitProvider
import com.sydato.survey.R
import com.sydato.survey.view.DescriptionView
import com.sydato.survey.view.SurveyItemView
import com.sydato.survey.view.card.DateQuestionCard
import com.sydato.survey.view.card.DropdownQuestionCard
import com.sydato.survey.view.card.EmailQuestionCard
import com.sydato.survey.view.card.FreeResponseQuestionCard
import com.sydato.survey.view.card.GridQuestionCard
import com.sydato.survey.view.card.MultipleSelectionQuestionCard
import com.sydato.survey.view.card.PhotoQuestionCard
import com.sydato.survey.view.card.SingleSelectionQuestionCard
import com.sydato.survey.view.card.SlidingScaleQuestionCard
import com.sydato.survey.view.card.TimeQuestionCard
import com.sydato.survey.view.card.VideoQuestionCard
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.net.URL
import java.time.Duration

/**
 * The survey screen on the sample survey (one question of each type), against the builder API
 * server stand-in run as its own program.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h4000dp") // tall enough for every card to be laid out
class SurveyActivityTest {

    private lateinit var server: BuilderApiServerProcess

    @Before
    fun startServer() {
        server = BuilderApiServerProcess()
        RetrofitProvider.builderApiBaseUrl = server.url
    }

    @After
    fun stopServer() = server.close()

    /**
     * Runs the main looper and polls the condition up to 500 times, 20 ms apart, which gives
     * background work about 10 seconds before the test fails.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
    }

    private fun pick(card: View, spinnerId: Int, position: Int) {
        val spinner = card.findViewById<Spinner>(spinnerId)
        // Clicks the row of the opened dropdown as a user tap would, not setSelection, so the
        // card's own click handling runs; position 0 is the placeholder row.
        spinner.adapter.getDropDownView(position, null, spinner).performClick()
    }

    @Test
    fun everyCardShowsAnswersAreKeptAndValidatedAndAPhotoIsUploaded() {
        val app = RuntimeEnvironment.getApplication()
        // Granted up front so that the photo card can open the picker without asking for
        // permissions first.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA)
        val intent = Intent(app, SurveyActivity::class.java)
            .putExtra(SurveyActivity.EXTRA_SURVEY, File("samples/survey.json").readText())
            .putExtra(SurveyActivity.EXTRA_GUIDE_ID, "7")
        val activity = Robolectric.buildActivity(SurveyActivity::class.java, intent).setup().get()
        val recycler = activity.findViewById<RecyclerView>(R.id.surveyRecycler)
        // Every card is a child only because the tall qualifier fits the whole list; index 0 is
        // the description, so question n sits at index n.
        val cards = (0 until recycler.childCount).map { recycler.getChildAt(it) as SurveyItemView<*> }
        assertEquals(listOf(DescriptionView::class, SlidingScaleQuestionCard::class, FreeResponseQuestionCard::class,
            SingleSelectionQuestionCard::class, MultipleSelectionQuestionCard::class, DropdownQuestionCard::class,
            GridQuestionCard::class, EmailQuestionCard::class, DateQuestionCard::class, TimeQuestionCard::class,
            PhotoQuestionCard::class, VideoQuestionCard::class), cards.map { it::class })
        assertEquals("8", cards[8].findViewById<TextView>(R.id.questionNumber).text.toString())
        assertEquals("When did you arrive?", cards[8].findViewById<TextView>(R.id.questionText).text.toString())

        cards[7].findViewById<EditText>(R.id.entry).setText("ada@example.org")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)) // the card waits for typing to pause
        // Month position 3 is March, day position 7 the seventh, and year position 125 is 2024
        // because the years start at 1900 after the placeholder; with hour 10, minute 31 and the
        // second period these give "03/07/2024" and "09:30 PM".
        pick(cards[8], R.id.dropdownSpinnerMonth, 3)
        pick(cards[8], R.id.dropdownSpinnerDayType1, 7)
        pick(cards[8], R.id.dropdownSpinnerYear2, 2024 - 1900 + 1)
        pick(cards[9], R.id.dropdownSpinnerHour, 10)
        pick(cards[9], R.id.dropdownSpinnerMin, 31)
        pick(cards[9], R.id.dropdownSpinnerTF, 2)
        // The radio button is found by its label, not by its position.
        val choices = cards[3].findViewById<RadioGroup>(R.id.choices)
        (0 until choices.childCount).map { choices.getChildAt(it) as RadioButton }.first { it.text == "Tuesday" }.performClick()

        for ((index, answer) in mapOf(7 to "ada@example.org", 8 to "03/07/2024", 9 to "09:30 PM")) {
            val viewModel = cards[index].viewModel
            // Each answer is kept in the card's view model as the text that its validator accepts.
            assertEquals(answer, viewModel.answer!!.answer)
            assertTrue(viewModel.validator.validateAnswer(viewModel.answer))
        }
        // A single-selection answer is kept as the choice's id, not its label.
        assertEquals(listOf(32), cards[3].viewModel.answer!!.multipleChoiceAnswerIds)

        // The album was made when the card showed; the button opens the picker for it.
        val photo = cards[10] as PhotoQuestionCard
        photo.findViewById<View>(R.id.uploadImagesButton).performClick()
        waitFor("the picker") { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val image = File("src/main/res/drawable/photo_placeholder.png")
        // Answers the picker with a file Uri to a drawable in the source tree, as if the user had
        // chosen it.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().setData(Uri.fromFile(image)))
        waitFor("the uploaded photo in the album's list") { photo.photos.isNotEmpty() }
        assertArrayEquals(image.readBytes(), URL(photo.photos.single().url).readBytes())
        assertTrue(photo.viewModel.validator.validateAnswer(photo.viewModel.answer))
        // Five of the eleven questions have answers: the email, the date, the time, the single
        // choice and the photo.
        assertEquals("5 of 11 questions answered", activity.findViewById<TextView>(R.id.answeredCount).text.toString())
    }
}
