package com.sydato.survey.validator

import com.sydato.survey.model.UserAnswer

class VideoValidator : SurveyAnswerValidator() {
    override fun validateAnswer(answer: UserAnswer?): Boolean {
        // The answer counts once an uploaded video is attached to it.
        return super.validateAnswer(answer) && answer!!.video.isNotEmpty()
    }
}
