package com.sydato.survey.model

/**
 * One entry of a survey's list: the description or a question. The UUID names its view model.
 */
abstract class SurveyItem {
    abstract fun getUUID(): String
}
