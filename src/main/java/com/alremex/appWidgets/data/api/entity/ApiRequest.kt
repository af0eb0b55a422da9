/*
 * Request bodies for the widget API, one data class per call, which Gson serializes under the
 * field names given; the sealed base only groups them.
 */
package com.alremex.appWidgets.data.api.entity

import com.google.gson.annotations.SerializedName

sealed class ApiRequest {
    /**
     * Body of the token refresh call; unlike the other requests, it sends the user id as a number.
     */
    data class RefreshToken(
        @SerializedName("clientId")
        val clientId: String,
        @SerializedName("clientSecret")
        val clientSecret: String,
        @SerializedName("refreshToken")
        val refreshToken: String,
        @SerializedName("userId")
        val userId: Int
    ) : ApiRequest()

    /**
     * The dates and the user id are required, while either unit may be null.
     */
    data class GetCalendar(
        @SerializedName("userId")
        val userId: String,
        @SerializedName("unitDistance")
        val unitDistance: String?,
        @SerializedName("unitWeight")
        val unitWeight: String?,
        @SerializedName("startDate")
        val startDate: String,
        @SerializedName("endDate")
        val endDate: String
    ) : ApiRequest()

    /**
     * type chooses which kind of health data is listed over the date range.
     */
    data class GetHealthData(
        @SerializedName("userId")
        val userId: String,
        @SerializedName("startDate")
        val startDate: String,
        @SerializedName("endDate")
        val endDate: String,
        @SerializedName("type")
        val type: String
    ) : ApiRequest()

    data class GetDailyNutrition(
        @SerializedName("userId")
        val userId: String,
        @SerializedName("startDate")
        val startDate: String,
        @SerializedName("endDate")
        val endDate: String
    ) : ApiRequest()

    data class GetNutritionGoal(
        @SerializedName("userId")
        val userId: String
    ) : ApiRequest()
}
