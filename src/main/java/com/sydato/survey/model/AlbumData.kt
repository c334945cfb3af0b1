package com.sydato.survey.model

import com.google.gson.annotations.SerializedName

/**
 * The photos of one album, as the survey API lists them.
 */
class AlbumData(
    @SerializedName("results")
    val results: List<Photo>
) {
    class Photo(
        @SerializedName("id")
        val id: Int,
        @SerializedName("image")
        val image: Image
    )

    /** The URLs of a photo's sizes; the cards show the medium one. */
    class Image(
        @SerializedName("medium")
        val medium: String
    )
}
