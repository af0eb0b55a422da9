/*
 * Steps widget for non-trainers: the whole card opens the steps link, and with no bind block, only
 * the layout's own content shows.
 */
package com.alremex.appWidgets.ui.steps

import android.appwidget.AppWidgetManager
import android.content.Context
import com.alremex.R
import com.alremex.appWidgets.WidgetsConfigProvider.Action
import com.alremex.appWidgets.WidgetsUpdater
import com.alremex.appWidgets.ui.BaseWidgetProvider

class WidgetStepsProvider : BaseWidgetProvider() {

    companion object {
        /**
         * Not branded, so it takes the plain themed background.
         */
        fun updateWidget(context: Context) = BaseWidgetProvider.updateWidget(
            context,
            WidgetStepsProvider::class.java,
            R.layout.widget_steps,
            false,
            mapOf(
                R.id.widget_container to Action.actionOpenSteps
            )
        )
    }

    /**
     * Draws from the stored config, then calls WidgetsUpdater.setup.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        updateWidget(context)
        WidgetsUpdater.setup(context)
    }
}
