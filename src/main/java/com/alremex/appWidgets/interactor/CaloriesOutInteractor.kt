/*
 * Refreshes today's calorie-out figures for the calories widget. shouldUpdate allows the work only
 * for a logged-in user who is not a trainer and has at least one WidgetCaloriesProvider widget
 * placed. updateData requests the "calorieOut" health data for today alone, turns each entry's
 * resting and active energy into Int values and stores the list as JSON in prefs.caloriesOut.
 */
package com.alremex.appWidgets.interactor

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import com.google.gson.Gson
import com.alremex.appWidgets.data.api.entity.ApiRequest
import com.alremex.appWidgets.data.api.service.ApiService
import com.alremex.appWidgets.data.model.CaloriesOutViewModel
import com.alremex.appWidgets.ui.calories.WidgetCaloriesProvider
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CaloriesOutInteractor(
    context: Context,
    api: ApiService
) : BaseInteractor(context, api) {

    override suspend fun shouldUpdate(): Boolean = appConfig.isLoggedIn()
        && appConfig.isTrainer().not()
        && AppWidgetManager.getInstance(context)
            .getAppWidgetIds(ComponentName(context, WidgetCaloriesProvider::class.java)).isNotEmpty()

    override suspend fun updateData() {
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val currentDate = format.format(Date())
        // Any request failure leaves the stored value cleared
        val healthData = try {
            api.getHealthDataList(
                ApiRequest.GetHealthData(
                    appConfig.userId.toString(),
                    currentDate,
                    currentDate,
                    "calorieOut"
                )
            )
        } catch (e: Exception) {
            null
        }

        val model = healthData?.healthData?.map {
            CaloriesOutViewModel(
                it.date,
                it.data.restingEnergy.toInt(),
                it.data.activeEnergy.toInt()
            )
        }
        // A missing healthData field stores null, while an empty list stores the JSON text []
        // instead.
        prefs.caloriesOut = model?.let { Gson().toJson(it) }
    }
}
