package com.sydato.survey.model

import com.sydato.models.TranslatableField

/**
 * The survey's introduction, shown above the questions.
 */
class Description(val text: TranslatableField) : SurveyItem() {
    override fun getUUID(): String = UUID

    companion object {
        /** A survey has one description, so one fixed UUID tells it apart from the questions. */
        const val UUID = "description"
    }
}
