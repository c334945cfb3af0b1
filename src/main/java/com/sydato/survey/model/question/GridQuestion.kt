package com.sydato.survey.model.question

import com.google.gson.annotations.SerializedName
import com.sydato.models.TranslatableField

/**
 * Question answered with one column for each row, e.g. rating several things on one scale. The
 * answer lists the chosen column ids in row order.
 */
class GridQuestion(
    id: Int,
    rank: Int,
    uuid: String,
    type: String,
    text: TranslatableField,
    requiresAnswer: Boolean,
    pointValue: Int,

    @SerializedName("rows") val rows: List<MultipleChoiceQuestion.Choice>,
    @SerializedName("columns") val columns: List<MultipleChoiceQuestion.Choice>
) : Question(id, rank, uuid, type, text, requiresAnswer, pointValue)
