package com.sydato.survey.validator

import com.sydato.survey.model.UserAnswer

/**
 * Judges an answer: any given answer is accepted, and none counts as still being entered.
 * Question types with stricter rules extend it.
 */
open class SurveyAnswerValidator {
    open fun validateAnswer(answer: UserAnswer?): Boolean = answer != null

    open fun validateInprogressAnswer(answer: UserAnswer?): Boolean = false
}
