/*
 * Retrofit calls for the widget data: each one POSTs its request object as the JSON body to a path
 * relative to the service's base URL.
 */
package com.alremex.appWidgets.data.api.service

import com.alremex.appWidgets.data.api.entity.ApiRequest
import com.alremex.appWidgets.data.api.entity.ApiResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface ApiService {
    @POST("calendar/list")
    suspend fun getCalendarList(@Body request: ApiRequest.GetCalendar): ApiResponse.GetCalendar

    @POST("healthData/list")
    suspend fun getHealthDataList(@Body request: ApiRequest.GetHealthData): ApiResponse.GetHealthData

    @POST("nutrition/daily/list")
    suspend fun getDailyNutritionList(@Body request: ApiRequest.GetDailyNutrition): ApiResponse.GetDailyNutrition

    /**
     * Returned wrapped in Response, so a non-2xx status reaches the caller instead of throwing.
     */
    @POST("nutrition/goal")
    suspend fun getNutritionGoal(@Body request: ApiRequest.GetNutritionGoal): Response<ApiResponse.NutritionGoal>
}
