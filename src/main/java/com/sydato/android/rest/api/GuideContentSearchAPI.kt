package com.sydato.android.rest.api

import com.sydato.rest.rest.BuilderAPI
import com.sydato.rest.rest.IgnoreUnauthorized

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.Query

interface GuideContentSearchAPI {

    /**
     * The guide id fills the path and can't be null. Each nullable argument may be null; Retrofit
     * then leaves out that query parameter or header instead of sending it empty.
     */
    @BuilderAPI
    @IgnoreUnauthorized
    @GET("/api/guides/{guide_id}/guide-content-search/")
    fun liveSearch(
        @Path("guide_id") guideId: String,
        @Query("query") query: String?,
        @Query("indices") indices: String?,
        @Header("Authorization") authorization: String?
    ): Call<List<GuideContentSearchResult>>
}
