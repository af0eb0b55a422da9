/*
 * Redraws every home-screen widget and, when the stored config names a user and an endpoint,
 * copies its credentials into Prefs and builds an authenticated Retrofit ApiService. It then
 * launches a background update job with that service. Each setup call rereads the config from
 * shared preferences. Jobs run on one dedicated single-thread dispatcher held for the life of the
 * object, and the job field stops a new update from starting while the previous one is still
 * active.
 */
package com.alremex.appWidgets

import android.content.Context

import com.google.gson.GsonBuilder
import com.alremex.appWidgets.data.api.ServiceGenerator
import com.alremex.appWidgets.data.api.middleware.AuthInterceptor
import com.alremex.appWidgets.data.api.middleware.RefreshTokenInterceptor
import com.alremex.appWidgets.data.api.service.ApiService
import com.alremex.appWidgets.data.api.service.AuthApiService
import com.alremex.appWidgets.data.prefs.Prefs
import com.alremex.appWidgets.ui.appointments.WidgetAppointmentsProvider
import com.alremex.appWidgets.ui.calories.WidgetCaloriesProvider
import com.alremex.appWidgets.ui.nutritionGoal.WidgetNutritionGoalProvider
import com.alremex.appWidgets.ui.quickAdd.WidgetQuickAddMediumProvider
import com.alremex.appWidgets.ui.quickAdd.WidgetQuickAddSmallProvider
import com.alremex.appWidgets.ui.quickAdd.WidgetQuickAddTrainerMediumProvider
import com.alremex.appWidgets.ui.steps.WidgetStepsProvider
import com.alremex.appWidgets.ui.thingsToDo.WidgetThingsToDoProvider

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext

object WidgetsUpdater {
    /**
     * All update jobs share this one named thread, so their work runs sequentially rather than in
     * parallel.
     */
    private val scope = CoroutineScope(newSingleThreadContext("Widgets"))
    private var job: Job? = null

    fun setup(context: Context) {
        val config = WidgetsConfigProvider.appConfig(context, true)
        val serviceGenerator = ServiceGenerator()
        val prefs = Prefs(context)

        val userId = config.userId
        val endpoint = config.endpoint
        // Without a user or an endpoint, stored credentials are cleared and widgets are redrawn
        // from the cleared prefs, and no network job starts.
        if (userId == null || endpoint == null) {
            prefs.clear()
            updateWidgets(context)
            return
        }
        // Widgets are redrawn before the network job is launched, so they reflect the freshly
        // loaded config immediately.
        updateWidgets(context)

        // Credentials are stored before the services that receive this same Prefs instance are
        // created and the job is launched.
        prefs.setAccessToken(config.accessToken)
        prefs.setRefreshToken(config.refreshToken)
        prefs.setClientId(config.oAuthClientID)
        prefs.setClientSecret(config.oAuthClientSecret)
        prefs.setUserId(userId)

        val authInterceptor = AuthInterceptor(prefs)

        val gson = GsonBuilder().create()
        // The auth service is built without interceptors and is used only by the refresh-token
        // interceptor of the main service.
        val authService = serviceGenerator.create(
            AuthApiService::class.java,
            endpoint,
            gson
        )
        val apiService = serviceGenerator.create(
            ApiService::class.java,
            endpoint,
            gson,
            RefreshTokenInterceptor(authService, prefs),
            authInterceptor
        )
        // Start a new update only when no earlier one is still running
        if (job == null || job?.isCompleted == true) {
            job = scope.launch(block = WidgetsUpdaterSetup(context, apiService))
        }
    }

    /**
     * Reloading the stored config here also replaces the provider's cached config as a side
     * effect.
     */
    fun isLoginStageChanged(context: Context, configJson: String): Boolean {
        val currentConfig = WidgetsConfigProvider.appConfig(context, true)
        val newConfig = WidgetsConfigProvider.parseConfig(configJson)

        return currentConfig.loginStage != newConfig.loginStage
    }

    /**
     * Context is the receiver, so each provider is handed the same context in a fixed order.
     */
    fun updateWidgets(context: Context) = context.run {
        WidgetAppointmentsProvider.updateWidget(this)
        WidgetCaloriesProvider.updateWidget(this)
        WidgetNutritionGoalProvider.updateWidget(this)
        WidgetQuickAddMediumProvider.updateWidget(this)
        WidgetQuickAddSmallProvider.updateWidget(this)
        WidgetQuickAddTrainerMediumProvider.updateWidget(this)
        WidgetStepsProvider.updateWidget(this)
        WidgetThingsToDoProvider.updateWidget(this)
    }
}
