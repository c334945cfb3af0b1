/*
 * Accepts a photo answer only when the base checks pass and its answer text is not blank.
 */
package com.sydato.survey.validator

import com.sydato.survey.model.UserAnswer

class PhotoValidator : SurveyAnswerValidator() {
    override fun validateAnswer(answer: UserAnswer?): Boolean {
        return super.validateAnswer(answer) && !answer!!.answer.isBlank()
    }
}
