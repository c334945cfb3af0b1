/*
 * Gson request body holding one album number under the key "album".
 */
package com.sydato.survey.model

import com.google.gson.annotations.SerializedName

data class UploadPhotoRequest(
    @SerializedName("album")
    val album: Int
)
