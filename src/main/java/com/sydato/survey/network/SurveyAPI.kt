package com.sydato.survey.network

import com.sydato.rest.rest.BuilderAPI
import com.sydato.survey.model.Album
import com.sydato.survey.model.AlbumData
import com.sydato.survey.model.Media
import com.sydato.survey.model.UploadVideo

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * The builder API's survey uploads: each media answer keeps its photos or video in an album.
 */
interface SurveyAPI {

    /**
     * Creates an album for the given guide; the answer holds its new id.
     */
    @BuilderAPI
    @POST("/api/survey-albums/")
    fun getSurveyAlbums(@Body album: Album): Call<Album>

    @BuilderAPI
    @GET("/api/survey-photos/")
    fun getSurveyPhotos(@Query("album") album: Int): Call<AlbumData>

    @BuilderAPI
    @Multipart
    @POST("/api/survey-photos/")
    fun uploadSurveyPhoto(@Part image: MultipartBody.Part, @Part("album") album: Int): Call<ResponseBody>

    @BuilderAPI
    @DELETE("/api/survey-photos/{id}/")
    fun deleteSurveyPhoto(@Path("id") id: String): Call<ResponseBody>

    /**
     * Announces a video for an album; the answer's url is where its bytes are then put.
     */
    @BuilderAPI
    @POST("/api/survey-videos/")
    fun uploadSurveyVideo(@Body video: UploadVideo): Call<Media>

    @BuilderAPI
    @PUT
    fun putSurveyVideo(@Url url: String, @Body video: RequestBody): Call<Media>
}
