/*
 * Small quick-add widget for non-trainers, with three add buttons (workout, meal and calendar) on
 * the branded background.
 */
package com.alremex.appWidgets.ui.quickAdd

import android.appwidget.AppWidgetManager
import android.content.Context
import com.alremex.R
import com.alremex.appWidgets.WidgetsConfigProvider.Action
import com.alremex.appWidgets.WidgetsUpdater
import com.alremex.appWidgets.ui.BaseWidgetProvider

class WidgetQuickAddSmallProvider : BaseWidgetProvider() {

    companion object {
        /**
         * These use the same link targets as the medium widget's workout, meal and calendar
         * buttons; a trainer gets only the warning.
         */
        fun updateWidget(context: Context) = BaseWidgetProvider.updateWidget(
            context,
            WidgetQuickAddSmallProvider::class.java,
            R.layout.widget_quick_add_small,
            false,
            mapOf(
                R.id.quick_add_workout to Action.actionAddWorkout,
                R.id.quick_add_meal to Action.actionAddMeal,
                R.id.quick_add_calendar to Action.actionAddCalendar
            ),
            branded = true
        )
    }

    /**
     * Each system update redraws every placed instance, then hands over to WidgetsUpdater.setup.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        updateWidget(context)
        WidgetsUpdater.setup(context)
    }
}
