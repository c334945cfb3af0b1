/*
 * Validates date answers: the base checks still apply, but the ANSWER_IN_PROGRESS marker that
 * DateQuestionCard writes for a partly picked date is never valid and always counts as in
 * progress.
 */
package com.sydato.survey.validator

import com.sydato.survey.model.UserAnswer
import com.sydato.survey.view.card.DateQuestionCard

class DateValidator : SurveyAnswerValidator() {
    override fun validateAnswer(answer: UserAnswer?): Boolean {
        return super.validateAnswer(answer) && answer?.answer != DateQuestionCard.ANSWER_IN_PROGRESS
    }

    override fun validateInprogressAnswer(answer: UserAnswer?): Boolean {
        return super.validateInprogressAnswer(answer) || answer?.answer == DateQuestionCard.ANSWER_IN_PROGRESS
    }
}
