/*
 * Email question that adds no fields to Question and only swaps the validator for EmailValidator.
 */
package com.sydato.survey.model.question

import com.sydato.models.TranslatableField
import com.sydato.survey.model.SurveyItemViewModel
import com.sydato.survey.validator.EmailValidator
import com.sydato.survey.validator.SurveyAnswerValidator

class EmailQuestion(
    id: Int,
    rank: Int,
    uuid: String,
    type: String,
    text: TranslatableField,
    requiresAnswer: Boolean,
    pointValue: Int
) : Question(id, rank, uuid, type, text, requiresAnswer, pointValue) {

    /**
     * A new validator is built on every call, and the view model map is ignored.
     */
    override fun getValidator(viewModels: Map<String, SurveyItemViewModel>): SurveyAnswerValidator {
        return EmailValidator()
    }

}
