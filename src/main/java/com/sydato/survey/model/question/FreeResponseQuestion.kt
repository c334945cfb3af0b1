package com.sydato.survey.model.question

import com.sydato.models.TranslatableField

/**
 * Question answered with free text.
 */
class FreeResponseQuestion(
    id: Int,
    rank: Int,
    uuid: String,
    type: String,
    text: TranslatableField,
    requiresAnswer: Boolean,
    pointValue: Int
) : Question(id, rank, uuid, type, text, requiresAnswer, pointValue)
