/*
 * Retrofit call that trades a refresh token for a new pair of access and refresh tokens.
 */
package com.alremex.appWidgets.data.api.service

import com.alremex.appWidgets.data.api.entity.ApiRequest
import com.alremex.appWidgets.data.api.entity.ApiResponse
import retrofit2.http.Body
import retrofit2.http.POST

interface AuthApiService {
    @POST("oauth/refresh")
    suspend fun refresh(@Body request: ApiRequest.RefreshToken): ApiResponse.RefreshToken
}
