/*
 * Medium quick-add widget for trainers: client, appointment and messenger buttons on the branded
 * background.
 */
package com.alremex.appWidgets.ui.quickAdd

import android.appwidget.AppWidgetManager
import android.content.Context
import com.alremex.R
import com.alremex.appWidgets.WidgetsConfigProvider.Action
import com.alremex.appWidgets.WidgetsUpdater
import com.alremex.appWidgets.ui.BaseWidgetProvider

class WidgetQuickAddTrainerMediumProvider : BaseWidgetProvider() {

    companion object {
        /**
         * forTrainer true reverses the role check: a config whose isTrainer is false shows the
         * warning and none of the three buttons.
         */
        fun updateWidget(context: Context) = BaseWidgetProvider.updateWidget(
            context,
            WidgetQuickAddTrainerMediumProvider::class.java,
            R.layout.widget_quick_add_trainer_medium,
            true,
            mapOf(
                R.id.quick_add_client to Action.actionAddClient,
                R.id.quick_add_appointment to Action.actionAddAppt,
                R.id.quick_add_messenger to Action.actionOpenMessenger
            ),
            branded = true
        )
    }

    /**
     * Redraws from the stored config first, then calls WidgetsUpdater.setup.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        updateWidget(context)
        WidgetsUpdater.setup(context)
    }
}
