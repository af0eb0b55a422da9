/*
 * Builds per-goal-type nutrition progress for the nutrition goal and calories widgets.
 * shouldUpdate needs a logged-in user who is not a trainer and at least one placed instance of
 * either widget. updateData fetches today's intake, then the user's nutrition goal, each reduced
 * to null on failure. It pairs them for every GoalType into NutritionViewModel entries carrying a
 * CompletionState and stores the list as JSON in prefs.nutrition.
 */
package com.alremex.appWidgets.interactor

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import com.google.gson.Gson
import com.alremex.appWidgets.WidgetsConfig
import com.alremex.appWidgets.data.api.entity.ApiRequest
import com.alremex.appWidgets.data.api.entity.ApiResponse
import com.alremex.appWidgets.data.api.service.ApiService
import com.alremex.appWidgets.data.model.CompletionState
import com.alremex.appWidgets.data.model.GoalType
import com.alremex.appWidgets.data.model.NutritionViewModel
import com.alremex.appWidgets.ui.calories.WidgetCaloriesProvider
import com.alremex.appWidgets.ui.nutritionGoal.WidgetNutritionGoalProvider
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class NutritionInteractor(
    context: Context,
    api: ApiService
) : BaseInteractor(context, api) {

    override suspend fun shouldUpdate(): Boolean = appConfig.isLoggedIn() && appConfig.isTrainer().not()
        && (AppWidgetManager.getInstance(context)
            .getAppWidgetIds(ComponentName(context, WidgetNutritionGoalProvider::class.java)).isNotEmpty()
        || AppWidgetManager.getInstance(context)
            .getAppWidgetIds(ComponentName(context, WidgetCaloriesProvider::class.java)).isNotEmpty())

    override suspend fun updateData() {
        // Intake and goal fail independently, so entries are still built from the goal when the
        // intake request fails.
        val nutrition = getDailyNutrition(api, appConfig)
        val goal = getNutritionGoal(api, appConfig)
        val nutritionModel = mutableListOf<NutritionViewModel>()
        GoalType.values().forEach { type ->
            val intake = nutrition?.getIntakeFor(type)
            val target = goal?.getGoalFor(type)
            // Goal types without a target are left out
            if (target != null) {
                // Completion is the share of the target reached, for example 1500 eaten against a
                // 2000 target gives 0.75, and missing intake counts as 0.
                val completion = (intake ?: 0.0) / target
                // The goal's deviation is a percentage, so 10 becomes 0.1 before both values go to
                // CompletionState.state.
                val deviation = (goal?.nutritionDeviation ?: 0.0) / 100
                nutritionModel.add(
                    NutritionViewModel(
                        intake,
                        target,
                        type,
                        CompletionState.state(
                            completion,
                            deviation
                        )
                    )
                )
            }
        }
        // Without a goal no entry is added, so the JSON text [] is stored rather than null.
        prefs.nutrition = Gson().toJson(nutritionModel)
    }

    private suspend fun getDailyNutrition(
        api: ApiService,
        appConfig: WidgetsConfig
    ): ApiResponse.GetDailyNutrition? {
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val currentDate = format.format(Date())
        return try {
            api.getDailyNutritionList(
                ApiRequest.GetDailyNutrition(
                    appConfig.userId.toString(),
                    currentDate,
                    currentDate
                )
            )
        } catch (e: Exception) {
            null
        }
    }

    private suspend fun getNutritionGoal(api: ApiService, appConfig: WidgetsConfig): ApiResponse.NutritionGoal? =
        try {
            // The response body is returned, and a response without a body yields null just as a
            // thrown exception does.
            api.getNutritionGoal(ApiRequest.GetNutritionGoal(appConfig.userId.toString()))
                .body()
        } catch (e: Exception) {
            null
        }
}
