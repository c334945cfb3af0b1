package com.sydato.rest.rest

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.sydato.common.R
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitProvider {
    /** A system property that points the app at another builder API server. */
    const val BUILDER_API_URL_PROPERTY = "builder.api.url"

    /**
     * The builder API's base URL: the system property, else the string resource
     * builder_api_base_url that init reads.
     */
    @JvmStatic
    var builderApiBaseUrl: String = "http://localhost:8080/"

    @JvmStatic
    fun init(context: Context) {
        builderApiBaseUrl = System.getProperty(BUILDER_API_URL_PROPERTY) ?: context.getString(R.string.builder_api_base_url)
    }

    /**
     * Callbacks are delivered on the main thread, as views expect.
     */
    @JvmStatic
    fun <T> newBuilderApi(service: Class<T>): T {
        val mainThread = Handler(Looper.getMainLooper())
        return Retrofit.Builder()
            .baseUrl(builderApiBaseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .callbackExecutor { mainThread.post(it) }
            .build()
            .create(service)
    }
}
