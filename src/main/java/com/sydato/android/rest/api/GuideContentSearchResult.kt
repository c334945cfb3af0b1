/*
 * Holds one guide content search hit as Gson reads it from JSON. The "description" key fills
 * label, and only id, name and label are typed non-null.
 */
package com.sydato.android.rest.api

import com.google.gson.annotations.SerializedName

data class GuideContentSearchResult(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String,
    @SerializedName("description") val label: String,
    @SerializedName("snippet") val snippet: String?,
    @SerializedName("type") val type: String?,
    @SerializedName("gb_url") val gbUrl: String?,
    @SerializedName("gated_lists") val gatedLists: ArrayList<Int>?
)
