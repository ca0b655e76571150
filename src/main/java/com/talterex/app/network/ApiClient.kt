package com.talterex.app.network

import androidx.core.os.LocaleListCompat
import com.talterex.app.BuildConfig
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    /**
     * Logging is off, so no request or response, including the x-device-token header, is written
     * to the log.
     */
    private val logging = HttpLoggingInterceptor().apply {
        level = HttpLoggingInterceptor.Level.NONE
    }

    /**
     * The language interceptor runs before logging, so a logger at a higher level would see the
     * rewritten header.
     */
    internal val client = OkHttpClient.Builder()
        .addInterceptor { chain ->
            // Only English is passed through; every other locale falls back to Bengali
            val lang = LocaleListCompat.getAdjustedDefault()[0]?.language ?: "bn"
            // header() replaces any Accept-Language already set on the request.
            val request = chain.request().newBuilder()
                .header("Accept-Language", if (lang == "en") "en" else "bn")
                .build()
            chain.proceed(request)
        }
        .addInterceptor(logging)
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .build()

    /**
     * Built on first use; every call shares one client with 20-second connect and read timeouts.
     * The JVM system property talterex.apiBaseUrl, where set, overrides BuildConfig.API_BASE_URL.
     */
    val service: ApiService by lazy {
        Retrofit.Builder()
            .baseUrl(System.getProperty("talterex.apiBaseUrl") ?: BuildConfig.API_BASE_URL)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}
