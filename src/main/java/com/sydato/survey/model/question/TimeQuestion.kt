/*
 * Time question that adds the raw "time_format" string and the "allow_timezone" flag from JSON;
 * its validator is a new TimeValidator on each call.
 */
package com.sydato.survey.model.question

import com.google.gson.annotations.SerializedName
import com.sydato.models.TranslatableField
import com.sydato.survey.model.SurveyItemViewModel
import com.sydato.survey.validator.SurveyAnswerValidator
import com.sydato.survey.validator.TimeValidator

class TimeQuestion(
    id: Int,
    rank: Int,
    uuid: String,
    type: String,
    text: TranslatableField,
    requiresAnswer: Boolean,
    pointValue: Int,

    @SerializedName("time_format") val timeFormat: String,
    @SerializedName("allow_timezone") val allowTimezone: Boolean
) : Question(id, rank, uuid, type, text, requiresAnswer, pointValue) {

    /**
     * The view model map is not read here.
     */
    override fun getValidator(viewModels: Map<String, SurveyItemViewModel>): SurveyAnswerValidator {
        return TimeValidator()
    }

    /**
     * Names two format strings; timeFormat stays a String and is not mapped to this enum in this
     * class.
     */
    enum class TimeFormat(val type: String) {
        TWELVE_HOUR("twelve_hour"), TWENTY_FOUR_HOUR("twenty_four_hour")
    }
}
