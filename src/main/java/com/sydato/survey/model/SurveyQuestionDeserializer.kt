/*
 * Gson deserializer that turns one survey question JSON object into the matching Question
 * subclass. It reads the "question_type" string and compares it with the type strings in
 * Question.Type. It then hands the same object back to the Gson context with the chosen concrete
 * class. Multiple-choice questions take an extra step: the object is parsed once to read its
 * flags, and those flags pick among three subclasses. The context is dereferenced on every
 * successful path, so it must not be null.
 */
package com.sydato.survey.model

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.sydato.survey.model.question.DateQuestion
import com.sydato.survey.model.question.EmailQuestion
import com.sydato.survey.model.question.FreeResponseQuestion
import com.sydato.survey.model.question.GridQuestion
import com.sydato.survey.model.question.MultipleChoiceDropdownQuestion
import com.sydato.survey.model.question.MultipleChoiceListQuestion
import com.sydato.survey.model.question.MultipleChoiceQuestion
import com.sydato.survey.model.question.PhotoQuestion
import com.sydato.survey.model.question.Question
import com.sydato.survey.model.question.SlidingScaleQuestion
import com.sydato.survey.model.question.TimeQuestion
import com.sydato.survey.model.question.VideoQuestion

import java.lang.reflect.Type

class SurveyQuestionDeserializer : JsonDeserializer<Question> {
    override fun deserialize(element: JsonElement?, type: Type?, context: JsonDeserializationContext?): Question {
        // The element must be a non-null JSON object; null input fails at the !! and a non-object
        // fails in asJsonObject.
        val questionJson = element!!.asJsonObject
        // A missing "question_type" key gives null here, which the non-null declared type rejects
        // with an exception before any matching.
        val typeElement: JsonPrimitive = questionJson.getAsJsonPrimitive("question_type")
        val typeString = typeElement.asString

        // Matching is exact and case-sensitive, so {"question_type":"email"} yields an
        // EmailQuestion while "Email" falls through to the exception.
        return when (typeString) {
            Question.Type.FREE_RESPONSE.type -> context!!.deserialize<FreeResponseQuestion>(questionJson, FreeResponseQuestion::class.java)
            Question.Type.SLIDER.type -> context!!.deserialize<SlidingScaleQuestion>(questionJson, SlidingScaleQuestion::class.java)
            Question.Type.MULTIPLE_CHOICE.type -> getAsMultipleChoiceQuestionSubtype(context!!, questionJson)
            Question.Type.GRID.type -> context!!.deserialize<GridQuestion>(questionJson, GridQuestion::class.java)
            Question.Type.EMAIL.type -> context!!.deserialize<EmailQuestion>(questionJson, EmailQuestion::class.java)
            Question.Type.TIME.type -> context!!.deserialize<TimeQuestion>(questionJson, TimeQuestion::class.java)
            Question.Type.DATE.type -> context!!.deserialize<DateQuestion>(questionJson, DateQuestion::class.java)
            Question.Type.PHOTO.type -> context!!.deserialize<PhotoQuestion>(questionJson, PhotoQuestion::class.java)
            Question.Type.VIDEO.type -> context!!.deserialize<VideoQuestion>(questionJson, VideoQuestion::class.java)
            else -> throw RuntimeException("\"type\" does not match any value in Question's Type enum")
        }
    }

    /**
     * Parses with a new plain Gson instance only to read isListType and isSingleSelection, then
     * deserializes the same JSON again through the context. A list with single selection gives
     * SingleSelectionQuestion, a list without it gives MultipleSelectionQuestion, and a non-list
     * gives MultipleChoiceDropdownQuestion.
     */
    private fun getAsMultipleChoiceQuestionSubtype(context: JsonDeserializationContext, questionJson: JsonObject): MultipleChoiceQuestion {
        val muliChoiceQuestion = Gson().fromJson(questionJson, MultipleChoiceQuestion::class.java)
        if (muliChoiceQuestion.isListType) {
            return if (muliChoiceQuestion.isSingleSelection) {
                context.deserialize(questionJson, MultipleChoiceListQuestion.SingleSelectionQuestion::class.java)
            } else {
                context.deserialize(questionJson, MultipleChoiceListQuestion.MultipleSelectionQuestion::class.java)
            }
        } else {
            return context.deserialize(questionJson, MultipleChoiceDropdownQuestion::class.java)
        }
    }
}
