package com.sydato.survey.model.question

import com.google.gson.annotations.SerializedName
import com.sydato.models.TranslatableField

/**
 * A question answered by choosing among choices. The deserializer reads it as this class first
 * to learn its display and selection types, then as the subclass that they pick.
 */
open class MultipleChoiceQuestion(
    id: Int,
    rank: Int,
    uuid: String,
    type: String,
    text: TranslatableField,
    requiresAnswer: Boolean,
    pointValue: Int,

    @SerializedName("choices") val choices: List<Choice>,
    @SerializedName("display_type") val displayType: String,
    @SerializedName("selection_type") val selectionType: String
) : Question(id, rank, uuid, type, text, requiresAnswer, pointValue) {

    val isListType: Boolean
        get() = displayType == DisplayType.LIST.type

    val isSingleSelection: Boolean
        get() = selectionType == SelectionType.SINGLE.type

    class Choice(
        @SerializedName("id") val id: Int,
        @SerializedName("text") val text: TranslatableField
    )

    /**
     * Wire values of displayType; any value but "list" is shown as a dropdown.
     */
    enum class DisplayType(val type: String) {
        LIST("list"), DROPDOWN("dropdown")
    }

    enum class SelectionType(val type: String) {
        SINGLE("single"), MULTIPLE("multiple")
    }
}
