/*
 * Base survey question whose fields are read from JSON keys through SerializedName. Subclasses
 * override getValidator and getHeaderDetailText to change how answers are checked and what header
 * text is shown. The deserializer picks the subclass from the type field, which holds one of the
 * strings listed in Type.
 */
package com.sydato.survey.model.question

import android.content.Context

import com.google.gson.annotations.SerializedName
import com.sydato.models.TranslatableField
import com.sydato.survey.model.SurveyItem
import com.sydato.survey.model.SurveyItemViewModel
import com.sydato.survey.validator.SurveyAnswerValidator

open class Question(
    id: Int,
    rank: Int,
    uuid: String,
    type: String,
    text: TranslatableField,
    requiresAnswer: Boolean,
    pointValue: Int
) : SurveyItem() {
    @SerializedName("id") var id: Int = id
    @SerializedName("rank") var rank: Int = rank
    @SerializedName("uuid") var uuid: String = uuid
    @SerializedName("question_type") var type: String = type
    @SerializedName("text") var text: TranslatableField = text
    @SerializedName("requires_answer") var requiresAnswer: Boolean = requiresAnswer
    @SerializedName("point_value") var pointValue: Int = pointValue
    /**
     * These two fields have no constructor parameter and start as an empty string and false.
     */
    var questionNumber: String = ""
    var shouldShowPointValue = false

    /**
     * Default for types that do not override it: a plain SurveyAnswerValidator, with the map
     * unused.
     */
    open fun getValidator(viewModels: Map<String, SurveyItemViewModel>): SurveyAnswerValidator {
        return SurveyAnswerValidator()
    }

    open fun getHeaderDetailText(context: Context): String = ""

    val questionText: String
        get() = text.getWithDefaultLocale()

    override fun getUUID(): String = this.uuid

    /**
     * Each type string is the exact "question_type" value that the deserializer matches against.
     */
    enum class Type(val type: String) {
        SLIDER("sliding-scale"),
        FREE_RESPONSE("free-response"),
        GRID("grid"),
        MULTIPLE_CHOICE("multiple-choice"),
        EMAIL("email"),
        TIME("time"),
        DATE("date"),
        PHOTO("photo"),
        VIDEO("video")
    }
}
