package com.fensaren.project_common.net

import app.net.CommonParamsInterceptor
import app.net.RequestTraceInterceptor
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The one HTTP client of the app. Every relative endpoint names the host it goes to by the header
 * url_key; all of them live on one backend, whose base URL comes from the system property
 * api.base_url (host only, no path: three endpoints start with "/").
 */
object ApiConfig {

    private const val DEFAULT_BASE_URL = "http://127.0.0.1:8080/"

    /** The url_key values the Api interfaces send, each mapped to the base URL. */
    private val urlKeys = setOf("domain_api_disoo")

    /** Read on every request, so a changed setting applies to clients already built. */
    fun baseUrl(): HttpUrl = System.getProperty("api.base_url", DEFAULT_BASE_URL).toHttpUrl()

    /**
     * Points a request that carries a known url_key at the configured host and drops the header.
     * Absolute URLs without the header (GoFood) pass unchanged.
     */
    private val urlKeyInterceptor = Interceptor { chain ->
        val request = chain.request()
        val key = request.header("url_key")
        if (key == null || key !in urlKeys) {
            chain.proceed(request)
        } else {
            val base = baseUrl()
            val url = request.url.newBuilder().scheme(base.scheme).host(base.host).port(base.port).build()
            chain.proceed(request.newBuilder().removeHeader("url_key").url(url).build())
        }
    }

    val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .addInterceptor(urlKeyInterceptor)
            .addInterceptor(CommonParamsInterceptor())
            // Last, so the trace holds the request as it goes out.
            .addInterceptor(RequestTraceInterceptor())
            .build()
    }

    val apiRetrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(baseUrl())
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    /** Payment endpoints are on the same backend. */
    val payRetrofit: Retrofit get() = apiRetrofit

    /** The handle the config fetch uses. */
    val client: Retrofit get() = apiRetrofit
}
