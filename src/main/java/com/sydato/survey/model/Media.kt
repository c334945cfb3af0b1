package com.sydato.survey.model

import com.google.gson.annotations.SerializedName

/**
 * An uploaded photo or video: its id on the server, its file name and the URL it is served from.
 */
class Media(
    @SerializedName("id")
    val id: Int,
    @SerializedName("filename")
    val filename: String,
    @SerializedName("url")
    val url: String
)
