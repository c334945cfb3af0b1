/*
 * Applies the date validator's rule to time answers: base checks plus DateQuestionCard's
 * ANSWER_IN_PROGRESS marker, which is never valid and always counts as in progress.
 */
package com.sydato.survey.validator

import com.sydato.survey.model.UserAnswer
import com.sydato.survey.view.card.DateQuestionCard

class TimeValidator : SurveyAnswerValidator() {
    override fun validateAnswer(answer: UserAnswer?): Boolean {
        return super.validateAnswer(answer) && answer?.answer != DateQuestionCard.ANSWER_IN_PROGRESS
    }

    override fun validateInprogressAnswer(answer: UserAnswer?): Boolean {
        return super.validateInprogressAnswer(answer) || answer?.answer == DateQuestionCard.ANSWER_IN_PROGRESS
    }
}
