package com.alremex.appWidgets

import android.content.Context
import com.alremex.appWidgets.data.api.service.ApiService
import com.alremex.appWidgets.interactor.CalendarInteractor
import com.alremex.appWidgets.interactor.CaloriesOutInteractor
import com.alremex.appWidgets.interactor.NutritionInteractor
import kotlinx.coroutines.CoroutineScope

/**
 * The refresh that WidgetsUpdater launches: every interactor that should update fetches and
 * stores its data, then the widgets are redrawn from it.
 */
class WidgetsUpdaterSetup(
    private val context: Context,
    private val api: ApiService
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Interactors run one after another and the redraw waits for all of them; an exception
        // from one skips the rest and the redraw.
        listOf(
            NutritionInteractor(context, api),
            CaloriesOutInteractor(context, api),
            CalendarInteractor(context, api)
        ).filter { it.shouldUpdate() }.forEach { it.updateData() }
        WidgetsUpdater.updateWidgets(context)
    }
}
