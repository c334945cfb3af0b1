package com.sydato.survey.model.question

import com.sydato.models.TranslatableField

/**
 * A multiple-choice question whose one choice is picked from a dropdown.
 */
class MultipleChoiceDropdownQuestion(
    id: Int, rank: Int, uuid: String, type: String, text: TranslatableField, requiresAnswer: Boolean, pointValue: Int,
    choices: List<Choice>, displayType: String, selectionType: String
) : MultipleChoiceQuestion(id, rank, uuid, type, text, requiresAnswer, pointValue, choices, displayType, selectionType)
