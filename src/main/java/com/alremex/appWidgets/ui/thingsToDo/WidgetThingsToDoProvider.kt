/*
 * To-do widget for non-trainers. The card opens the dashboard link and the add button opens the
 * add-calendar link. Each draw rebuilds the list rows from the calendar items kept in Prefs.
 */
package com.alremex.appWidgets.ui.thingsToDo

import android.appwidget.AppWidgetManager
import android.content.Context
import android.view.View
import android.widget.RemoteViews
import com.alremex.R
import com.alremex.appWidgets.WidgetsConfigProvider
import com.alremex.appWidgets.WidgetsConfigProvider.Action
import com.alremex.appWidgets.WidgetsUpdater
import com.alremex.appWidgets.data.prefs.Prefs
import com.alremex.appWidgets.ui.BaseWidgetProvider

class WidgetThingsToDoProvider : BaseWidgetProvider() {

    companion object {
        /**
         * The trailing lambda is the bind block, so it runs only when the warning is hidden.
         */
        fun updateWidget(context: Context) = BaseWidgetProvider.updateWidget(
            context,
            WidgetThingsToDoProvider::class.java,
            R.layout.widget_things_to_do,
            false,
            mapOf(
                R.id.widget_container to Action.actionOpenDash,
                R.id.things_to_do_add to Action.actionAddCalendar
            )
        ) {
            // Today's items as CalendarInteractor stored them; nothing stored shows the empty text.
            val items = Prefs(context).calendarItems().orEmpty()
            setViewVisibility(R.id.empty_view, if (items.isEmpty()) View.VISIBLE else View.GONE)
            // The empty text takes the same text colour as the title.
            setTextColor(R.id.empty_view, WidgetsConfigProvider.textColor())
            // The list is cleared before rows are added, so it holds exactly the stored items.
            removeAllViews(R.id.things_to_do_list)
            items.forEach {
                // Done items are marked and drawn in the theme's green, scheduled ones as plain text.
                val row = RemoteViews(context.packageName, R.layout.widget_things_to_do_item)
                // For example, an unscheduled item titled Run is shown through the
                // things_to_do_done string, with Run as its argument.
                row.setTextViewText(
                    R.id.things_to_do_item,
                    if (it.isScheduled) it.title else context.getString(R.string.things_to_do_done, it.title)
                )
                row.setTextColor(
                    R.id.things_to_do_item,
                    if (it.isScheduled) WidgetsConfigProvider.textColor()
                    else WidgetsConfigProvider.appTheme().paletteColor("green")
                )
                addView(R.id.things_to_do_list, row)
            }
        }
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        updateWidget(context)
        WidgetsUpdater.setup(context)
    }
}
