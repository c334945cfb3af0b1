/*
 * Gson body pairing a file name with an album number.
 */
package com.sydato.survey.model

import com.google.gson.annotations.SerializedName

data class UploadVideo(
    @SerializedName("filename")
    val filename: String,
    @SerializedName("album")
    val album: Int

)
