/*
 * Resends a request once after a 401 by swapping the saved refresh token for new tokens. The
 * request goes out first; on a 401, with a refresh token, client id and client secret all saved,
 * it blocks on the suspend refresh call. It then stores both new tokens in Prefs and sends the
 * request again with the new access token. AuthInterceptor reads the access token saved here.
 */
package com.alremex.appWidgets.data.api.middleware

import com.alremex.BuildConfig
import com.alremex.appWidgets.data.api.entity.ApiRequest
import com.alremex.appWidgets.data.api.entity.ApiResponse
import com.alremex.appWidgets.data.api.service.AuthApiService
import com.alremex.appWidgets.data.prefs.Prefs

import kotlinx.coroutines.runBlocking

import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.internal.closeQuietly

class RefreshTokenInterceptor(
    private val api: AuthApiService,
    private val prefs: Prefs
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response = with(chain) {
        val originRequest = request()
        val originResponse = proceed(originRequest)
        if (originResponse.code == 401) {
            val refreshToken = prefs.getRefreshToken()
            val clientId = prefs.getClientId()
            val clientSecret = prefs.getClientSecret()
            if (refreshToken != null && clientId != null && clientSecret != null) {
                // Closes the 401 response, which this interceptor discards, before the request is
                // resent.
                originResponse.closeQuietly()

                // runBlocking runs the suspend refresh on OkHttp's calling thread; if refresh
                // throws, the exception leaves intercept and no tokens are saved.
                val refreshedToken: ApiResponse.RefreshToken = runBlocking {
                    api.refresh(
                        ApiRequest.RefreshToken(
                            clientId = clientId,
                            clientSecret = clientSecret,
                            refreshToken = refreshToken,
                            userId = prefs.getUserId()
                        )
                    )
                }

                // Both saved tokens are replaced, so later requests, including those through
                // AuthInterceptor, use the new pair.
                prefs.setRefreshToken(refreshedToken.refreshToken)
                prefs.setAccessToken(refreshedToken.accessToken)

                // The old Authorization header is removed first, so the resent request carries
                // only the new token.
                val newRequest = originRequest.newBuilder()
                    .removeHeader("Authorization")
                    .addHeader("Authorization", "${BuildConfig.OAUTH_ACCESS_TOKEN_HEADER} ${refreshedToken.accessToken}")
                    .build()

                return proceed(newRequest)
            }
        }

        // Reached for any non-401 response, or for a 401 when any of the three saved values is
        // null; the response is returned unchanged.
        return originResponse
    }
}
