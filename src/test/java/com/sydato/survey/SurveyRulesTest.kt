/*
 * Checks the survey's answer rules without Android: each validator against complete, partial,
 * blank and null answers, and the Gson question deserializer against JSON that differs only in its
 * type fields. Every check builds its own validator, so no state is shared between them. The
 * deserializer is registered for the Question base type, so a list of questions comes back as
 * concrete subclasses.
 */
package com.sydato.survey

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.sydato.survey.model.Media
import com.sydato.survey.model.SurveyQuestionDeserializer
import com.sydato.survey.model.UserAnswer
import com.sydato.survey.model.question.MultipleChoiceDropdownQuestion
import com.sydato.survey.model.question.MultipleChoiceListQuestion
import com.sydato.survey.model.question.Question
import com.sydato.survey.validator.DateValidator
import com.sydato.survey.validator.EmailValidator
import com.sydato.survey.validator.PhotoValidator
import com.sydato.survey.validator.SurveyAnswerValidator
import com.sydato.survey.validator.TimeValidator
import com.sydato.survey.validator.VideoValidator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SurveyRulesTest {

    private fun text(answer: String) = UserAnswer("q", "any", answer)

    @Test
    fun validatorsAcceptOnlyCompleteAnswers() {
        val base = SurveyAnswerValidator()
        // The base validator accepts even an empty text, while a null answer fails.
        assertTrue(base.validateAnswer(text("")))
        assertFalse(base.validateAnswer(null))

        val email = EmailValidator()
        assertTrue(email.validateAnswer(text("ada.lovelace@example.org")))
        // Each of these lacks the @, the domain or its dot, or has a doubled @ or a space; the
        // string itself is the failure message.
        for (wrong in listOf("ada", "ada@", "ada@example", "ada@@example.org", "a b@example.org")) {
            assertFalse(wrong, email.validateAnswer(text(wrong)))
        }

        for (partial in listOf(DateValidator(), TimeValidator())) {
            // Dates and times are checked alike: filled text passes, but the "inprogress" marker
            // that a card writes while some spinners are still unpicked fails.
            assertTrue(partial.validateAnswer(text("03/07/2024")))
            assertFalse(partial.validateAnswer(text("inprogress")))
            assertFalse(partial.validateAnswer(null))
        }

        // A photo answer passes on non-blank text; a lone space fails.
        assertTrue(PhotoValidator().validateAnswer(text("12")))
        assertFalse(PhotoValidator().validateAnswer(text(" ")))

        val video = text("12")
        // A video answer needs its video list as well as text: the same text fails until one Media
        // item is added.
        assertFalse(VideoValidator().validateAnswer(video))
        video.video = arrayListOf(Media(3, "clip.mp4", "http://localhost/media/survey-videos/3/clip.mp4"))
        assertTrue(VideoValidator().validateAnswer(video))
    }

    @Test
    fun validatorsTellAnswersStillBeingEntered() {
        // The base validator reports "x" as finished; the email validator reports "ada@exa" as
        // still being typed, but not a full address or null.
        assertFalse(SurveyAnswerValidator().validateInprogressAnswer(text("x")))
        assertTrue(EmailValidator().validateInprogressAnswer(text("ada@exa")))
        assertFalse(EmailValidator().validateInprogressAnswer(text("ada@example.org")))
        assertFalse(EmailValidator().validateInprogressAnswer(null))
        for (partial in listOf(DateValidator(), TimeValidator())) {
            assertTrue(partial.validateInprogressAnswer(text("inprogress")))
            assertFalse(partial.validateInprogressAnswer(text("09:30 PM")))
        }
    }

    private fun parse(json: String): List<Question> =
        GsonBuilder().registerTypeAdapter(Question::class.java, SurveyQuestionDeserializer()).create()
            .fromJson(json, object : TypeToken<List<Question>>() {}.type)

    /**
     * Builds one multiple-choice question with a single choice of id 7; only uuid, display_type
     * and selection_type vary.
     */
    private fun choice(uuid: String, display: String, selection: String) =
        """{"id": 1, "rank": 1, "uuid": "$uuid", "question_type": "multiple-choice", "text": {"en": "Pick"},
            "requires_answer": true, "point_value": 0, "display_type": "$display", "selection_type": "$selection",
            "choices": [{"id": 7, "text": {"en": "Seven"}}]}"""

    @Test
    fun deserializerPicksTheQuestionClassFromItsType() {
        val questions = parse("[" + choice("a", "list", "single") + "," + choice("b", "list", "multiple") + "," +
            choice("c", "dropdown", "single") + "]")
        // display_type and selection_type together choose the class: list with single, list with
        // multiple and dropdown with single map to these three classes, in order.
        assertEquals(listOf(MultipleChoiceListQuestion.SingleSelectionQuestion::class, MultipleChoiceListQuestion.MultipleSelectionQuestion::class,
            MultipleChoiceDropdownQuestion::class), questions.map { it::class })
        val single = questions[0] as MultipleChoiceListQuestion.SingleSelectionQuestion
        assertEquals(7, single.choices.single().id)
        assertEquals("Pick", single.questionText)
    }

    @Test(expected = RuntimeException::class)
    fun deserializerRejectsAnUnknownType() {
        // An unknown question_type, here "signature", makes parsing throw instead of skipping the
        // question.
        parse("""[{"id": 1, "rank": 1, "uuid": "x", "question_type": "signature", "text": {"en": "Sign"}}]""")
    }
}
