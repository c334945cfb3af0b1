/*
 * Holds the answer to one question, which Gson writes under the keys shown. Each constructor runs
 * the empty one first, so fields it does not set keep their defaults: null for album and question
 * type, empty strings, empty lists.
 */
package com.sydato.survey.model

import com.google.gson.annotations.SerializedName

/**
 * DO NOT OBFUSCATE. THIS CLASS IS SENT VIA GSON.
 */
class UserAnswer() {
    @SerializedName("album")
    var album: Int? = null

    @SerializedName("question_uuid")
    var uuid: String = ""

    @SerializedName("answer")
    var answer: String = ""

    @SerializedName("multi_choice_answer_ids")
    var multipleChoiceAnswerIds: List<Int> = emptyList()

    //Photos
    @SerializedName("photos")
    var photos: ArrayList<Media> = ArrayList()

    @SerializedName("video")
    var video: ArrayList<Media> = ArrayList()

    @SerializedName("question_type")
    var questionType: String? = null

    constructor(uuid: String, questionType: String?, multipleChoiceAnswerIds: List<Int>) : this() {
        this.uuid = uuid
        this.questionType = questionType
        this.multipleChoiceAnswerIds = multipleChoiceAnswerIds
    }

    /**
     * Wraps one choice id in a one-element list, so 7 is sent as [7].
     */
    constructor(uuid: String, questionType: String?, multipleChoiceAnswerId: Int) : this() {
        this.uuid = uuid
        this.questionType = questionType
        this.multipleChoiceAnswerIds = listOf(multipleChoiceAnswerId)
    }

    /**
     * Unlike the other two constructors, this one requires a non-null question type.
     */
    constructor(uuid: String, questionType: String, answer: String) : this() {
        this.uuid = uuid
        this.questionType = questionType
        this.answer = answer
    }
}
