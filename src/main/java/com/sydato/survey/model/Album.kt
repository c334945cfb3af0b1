package com.sydato.survey.model

import com.google.gson.annotations.SerializedName

/**
 * A server-side album that holds one answer's uploads, created for a guide.
 */
class Album(
    @SerializedName("id")
    val id: Int,
    @SerializedName("guide")
    val guide: Int
)
