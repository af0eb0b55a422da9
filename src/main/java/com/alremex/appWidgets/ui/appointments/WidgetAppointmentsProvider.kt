/*
 * Appointments widget shown to every role: the card opens the appointments link and its add button
 * adds an appointment.
 */
package com.alremex.appWidgets.ui.appointments

import android.appwidget.AppWidgetManager
import android.content.Context
import com.alremex.R
import com.alremex.appWidgets.WidgetsConfigProvider.Action
import com.alremex.appWidgets.WidgetsUpdater
import com.alremex.appWidgets.ui.BaseWidgetProvider

class WidgetAppointmentsProvider : BaseWidgetProvider() {

    companion object {
        /**
         * Passing null for forTrainer skips the role check, so the warning never shows.
         */
        fun updateWidget(context: Context) = BaseWidgetProvider.updateWidget(
            context,
            WidgetAppointmentsProvider::class.java,
            R.layout.widget_appointments,
            null,
            mapOf(
                R.id.widget_container to Action.actionOpenAppt,
                R.id.appointments_add to Action.actionAddAppt
            )
        )
    }

    /**
     * Redraws every placed instance from what is stored, then calls WidgetsUpdater.setup.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        updateWidget(context)
        WidgetsUpdater.setup(context)
    }
}
