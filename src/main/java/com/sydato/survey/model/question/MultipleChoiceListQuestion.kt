package com.sydato.survey.model.question

import com.sydato.models.TranslatableField

/**
 * A multiple-choice question whose choices are all listed on the card.
 */
abstract class MultipleChoiceListQuestion(
    id: Int, rank: Int, uuid: String, type: String, text: TranslatableField, requiresAnswer: Boolean, pointValue: Int,
    choices: List<Choice>, displayType: String, selectionType: String
) : MultipleChoiceQuestion(id, rank, uuid, type, text, requiresAnswer, pointValue, choices, displayType, selectionType) {

    /** Exactly one choice may be picked. */
    class SingleSelectionQuestion(
        id: Int, rank: Int, uuid: String, type: String, text: TranslatableField, requiresAnswer: Boolean, pointValue: Int,
        choices: List<Choice>, displayType: String, selectionType: String
    ) : MultipleChoiceListQuestion(id, rank, uuid, type, text, requiresAnswer, pointValue, choices, displayType, selectionType)

    /** Any number of choices may be picked. */
    class MultipleSelectionQuestion(
        id: Int, rank: Int, uuid: String, type: String, text: TranslatableField, requiresAnswer: Boolean, pointValue: Int,
        choices: List<Choice>, displayType: String, selectionType: String
    ) : MultipleChoiceListQuestion(id, rank, uuid, type, text, requiresAnswer, pointValue, choices, displayType, selectionType)
}
