/*
 * Response bodies of the widget API as Gson reads them. The nutrition responses turn a GoalType
 * into the matching nutrient through one shared Nutrients mapping, so intake and goal are looked
 * up the same way for any type.
 */
package com.alremex.appWidgets.data.api.entity

import com.alremex.appWidgets.data.model.GoalType
import com.google.gson.annotations.SerializedName

sealed class ApiResponse {
    data class RefreshToken(
        @SerializedName("accessToken")
        val accessToken: String,
        @SerializedName("refreshToken")
        val refreshToken: String
    ) : ApiResponse()

    /**
     * One CalendarDay per date, each carrying that date's items.
     */
    data class GetCalendar(
        @SerializedName("calendar")
        val calendar: List<CalendarDay>
    ) : ApiResponse() {
        data class CalendarDay(
            @SerializedName("date")
            val date: String,
            @SerializedName("items")
            val items: List<CalendarItem>
        )
    }

    data class GetHealthData(
        @SerializedName("healthData")
        val healthData: List<HealthData>
    ) : ApiResponse() {
        data class HealthData(
            @SerializedName("date")
            val date: String,
            @SerializedName("data")
            val data: Data
        )
    }

    /** One entry a day, each the sum of that day's meals. */
    data class GetDailyNutrition(
        @SerializedName("dailyNutrition")
        val dailyNutrition: List<Nutrients>
    ) : ApiResponse() {
        /**
         * Reads only the first entry of the list. An empty list and a missing value for that type
         * both give null.
         */
        fun getIntakeFor(type: GoalType): Double? = dailyNutrition.firstOrNull()?.valueFor(type)
    }

    /**
     * Both fields may be absent; with no goal, getGoalFor gives null for every type.
     */
    data class NutritionGoal(
        @SerializedName("goal")
        val goal: Nutrients?,
        @SerializedName("nutritionDeviation")
        val nutritionDeviation: Double?
    ) : ApiResponse() {
        fun getGoalFor(type: GoalType): Double? = goal?.valueFor(type)
    }

    /**
     * Used for both the daily totals and the goal: the same four nutrients, any of which may be
     * missing.
     */
    data class Nutrients(
        @SerializedName("date")
        val date: String?,
        @SerializedName("calories")
        val calories: Double?,
        @SerializedName("protein")
        val protein: Double?,
        @SerializedName("fat")
        val fat: Double?,
        @SerializedName("carbs")
        val carbs: Double?
    ) {
        /**
         * The when covers every GoalType, so a new type fails to compile until it gets a case
         * here.
         */
        fun valueFor(type: GoalType): Double? = when (type) {
            GoalType.CALORIES -> calories
            GoalType.PROTEIN -> protein
            GoalType.FAT -> fat
            GoalType.CARBS -> carbs
        }
    }
}
