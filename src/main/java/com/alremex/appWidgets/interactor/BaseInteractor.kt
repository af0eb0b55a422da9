package com.alremex.appWidgets.interactor

import android.content.Context
import com.alremex.appWidgets.WidgetsConfig
import com.alremex.appWidgets.WidgetsConfigProvider
import com.alremex.appWidgets.data.api.service.ApiService
import com.alremex.appWidgets.data.prefs.Prefs

/**
 * Fetches one kind of widget data and stores it in Prefs; updateData runs only when shouldUpdate
 * holds.
 */
abstract class BaseInteractor(
    protected val context: Context,
    protected val api: ApiService
) {
    /**
     * Config and prefs are read once, when the interactor is built; later changes to config_json
     * aren't seen by it.
     */
    protected val appConfig: WidgetsConfig = WidgetsConfigProvider.appConfig(context)
    protected val prefs = Prefs(context)

    abstract suspend fun shouldUpdate(): Boolean

    abstract suspend fun updateData()
}
