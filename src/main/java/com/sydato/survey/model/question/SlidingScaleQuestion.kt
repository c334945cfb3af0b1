package com.sydato.survey.model.question

import com.google.gson.annotations.SerializedName
import com.sydato.models.TranslatableField

/**
 * Question answered with a whole number from minValue to maxValue, picked on a slider.
 */
class SlidingScaleQuestion(
    id: Int,
    rank: Int,
    uuid: String,
    type: String,
    text: TranslatableField,
    requiresAnswer: Boolean,
    pointValue: Int,

    @SerializedName("min_value") val minValue: Int,
    @SerializedName("max_value") val maxValue: Int
) : Question(id, rank, uuid, type, text, requiresAnswer, pointValue)
