/*
 * Builds a Retrofit service proxy over a fresh OkHttpClient on each call, optionally adding auth
 * and refresh-token interceptors. A slash is appended to the base URL because Retrofit requires
 * it, so an endpoint ending in /api becomes /api/.
 */
package com.alremex.appWidgets.data.api

import com.google.gson.Gson
import com.alremex.appWidgets.data.api.middleware.AuthInterceptor
import com.alremex.appWidgets.data.api.middleware.RefreshTokenInterceptor

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ServiceGenerator {

    fun <T> create(
        serviceClass: Class<T>, url: String, gson: Gson, refreshTokenInterceptor: RefreshTokenInterceptor? = null,
        authInterceptor: AuthInterceptor? = null
    ): T {
        val client = OkHttpClient().newBuilder().run {
            // Application interceptors run in the order they are added, so the auth interceptor
            // sees each request before the refresh-token interceptor.
            authInterceptor?.let { addInterceptor(it) }
            refreshTokenInterceptor?.let { addInterceptor(it) }
            build()
        }

        return Retrofit.Builder()
            .baseUrl("$url/")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))

            .build()
            .create(serviceClass)
    }
}
