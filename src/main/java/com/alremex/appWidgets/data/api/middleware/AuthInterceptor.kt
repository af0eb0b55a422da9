/*
 * Adds the saved access token to every outgoing request, and fails before any network call when no
 * token is saved.
 */
package com.alremex.appWidgets.data.api.middleware

import com.alremex.BuildConfig
import com.alremex.appWidgets.data.api.exception.ApiException
import com.alremex.appWidgets.data.prefs.Prefs

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

class AuthInterceptor(
    private val prefs: Prefs
) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val originRequest = chain.request()
        val token = prefs.getAccessToken()
        // A null or empty token throws an ApiException carrying 401, so the request is never sent.
        if (token.isNullOrEmpty()) {
            throw ApiException("Not authorized", 401)
        }
        // The header value is the BuildConfig prefix, a space, then the token; addHeader appends
        // the header and keeps any existing Authorization header.
        val newRequest = originRequest.newBuilder()
            .addHeader("Authorization", "${BuildConfig.OAUTH_ACCESS_TOKEN_HEADER} $token")
            .build()
        return chain.proceed(newRequest)
    }
}
