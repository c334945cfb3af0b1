/*
 * Date question that adds the raw "date_format" string from JSON to the base fields; its validator
 * is a new DateValidator on each call.
 */
package com.sydato.survey.model.question

import com.google.gson.annotations.SerializedName
import com.sydato.models.TranslatableField
import com.sydato.survey.model.SurveyItemViewModel
import com.sydato.survey.validator.DateValidator
import com.sydato.survey.validator.SurveyAnswerValidator

class DateQuestion(
    id: Int,
    rank: Int,
    uuid: String,
    type: String,
    text: TranslatableField,
    requiresAnswer: Boolean,
    pointValue: Int,

    @SerializedName("date_format") val dateFormat: String
) : Question(id, rank, uuid, type, text, requiresAnswer, pointValue) {

    /**
     * The view model map is not read here.
     */
    override fun getValidator(viewModels: Map<String, SurveyItemViewModel>): SurveyAnswerValidator {
        return DateValidator()
    }

    /**
     * Lists three format strings; dateFormat itself stays a String and is not converted to this
     * enum in this class.
     */
    enum class DateFormat(val type: String) {
        MONTH_DAY_YEAR("month_day_year"),
        DAY_MONTH_YEAR("day_month_year"),
        YEAR_MONTH_DAY("year_month_day")
    }
}
