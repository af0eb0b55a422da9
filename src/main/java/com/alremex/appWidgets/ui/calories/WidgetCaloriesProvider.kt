/*
 * Renders each placed calories widget from stored data. Trainers see only a warning layout. Other
 * users get a tap target, an intake-versus-goal section with a weight-sized progress bar, and a
 * burned-calories total. The companion updateWidget builds one RemoteViews and pushes it to every
 * instance id at once, so all instances show the same content. Values are read from Prefs on each
 * call, so the widget shows whatever was last stored there.
 */
package com.alremex.appWidgets.ui.calories

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.view.View
import android.widget.RemoteViews
import com.alremex.R
import com.alremex.appWidgets.WidgetsConfigProvider
import com.alremex.appWidgets.WidgetsConfigProvider.Action
import com.alremex.appWidgets.WidgetsUpdater
import com.alremex.appWidgets.data.model.CompletionState
import com.alremex.appWidgets.data.model.GoalType
import com.alremex.appWidgets.data.prefs.Prefs
import com.alremex.appWidgets.extensions.setColorFilter
import com.alremex.appWidgets.ui.BaseWidgetProvider
import kotlin.math.min

class WidgetCaloriesProvider : BaseWidgetProvider() {

    companion object {
        /**
         * Builds a single RemoteViews for all instances of this provider and sends it in one
         * updateAppWidget call. It exits at once when no instance is placed.
         */
        fun updateWidget(context: Context) {
            val mgr: AppWidgetManager = AppWidgetManager.getInstance(context)
            val cn = ComponentName(
                context,
                WidgetCaloriesProvider::class.java
            )

            val appWidgetIds: IntArray = mgr.getAppWidgetIds(cn)
            if (appWidgetIds.isEmpty()) {
                return
            }

            val views = RemoteViews(context.packageName, R.layout.widget_calories)

            val config = WidgetsConfigProvider.appConfig(context)
            val isTrainer = config.isTrainer
            // The warning and content layouts are toggled as a pair so only one is visible. For
            // trainers the hidden content stays unfilled and is pushed as is.
            views.setViewVisibility(R.id.widget_warning_layout, if (isTrainer) View.VISIBLE else View.GONE)
            views.setViewVisibility(R.id.widget_content_layout, if (isTrainer) View.GONE else View.VISIBLE)

            if (isTrainer) {
                mgr.updateAppWidget(appWidgetIds, views)
                return
            }

            // Basic members go to the dashboard rather than the calories screen when they tap.
            val url = if (config.isBasicMember) Action.actionOpenDash else Action.actionOpenCalories
            views.setOnClickPendingIntent(R.id.widget_container, BaseWidgetProvider.pendingIntent(context, url))

            val prefs = Prefs(context)
            val nutritionItems = prefs.nutritionItems()
            // singleOrNull gives null when there is no calories item or more than one. Duplicates
            // and a null list therefore both fall through to the icon-only branch below.
            val caloriesItem = nutritionItems?.singleOrNull { it.type == GoalType.CALORIES }
            caloriesItem?.let {
                views.setViewVisibility(R.id.calories_intake_container, View.VISIBLE)
                views.setViewVisibility(R.id.icon_container, View.GONE)
                views.setViewVisibility(R.id.calories_burn_icon, View.VISIBLE)

                // Goal and intake are cut down with toInt, so a goal of 2000.9 shows " / 2000". A
                // missing intake shows "-".
                views.setTextViewText(R.id.calories_goal, " / ${caloriesItem.goal.toInt()}")
                views.setTextViewText(R.id.calories_intake, caloriesItem.intake?.toInt()?.toString() ?: "-")

                // Only the EQUAL state counts as completed and shows the star.
                val completed = caloriesItem.state == CompletionState.EQUAL
                // A missing intake counts as 0. For example, 500 of a 2000 goal gives 0.25.
                val percentage = (caloriesItem.intake ?: 0.0) / caloriesItem.goal

                views.setViewVisibility(R.id.calories_intake_star, if (completed) View.VISIBLE else View.GONE)

                // The bar is tinted by completion state and theme. The weight sum set next is the
                // inverse of the fraction capped at 1: 0.25 gives 4, and any intake at or above
                // the goal gives 1.
                views.setColorFilter(R.id.progress_image, CompletionState.color(caloriesItem.state, WidgetsConfigProvider.appTheme()))
                // The progress fill is sized through the container's weight sum
                views.setFloat(R.id.progress_image_container, "setWeightSum", 1.0F / min(percentage.toFloat(), 1F))
                views.setViewVisibility(R.id.progress_image_container, View.GONE)
                views.setViewVisibility(R.id.progress_image_container, View.VISIBLE)
            } ?: run {
                // Without exactly one calories item, the intake section and burn icon are hidden
                // and the plain icon is shown.
                views.setViewVisibility(R.id.calories_intake_container, View.GONE)
                views.setViewVisibility(R.id.calories_burn_icon, View.GONE)
                views.setViewVisibility(R.id.icon_container, View.VISIBLE)
            }

            val caloriesBurn = prefs.caloriesOut()
            // Active and resting energy are added across every stored entry. A null list shows 0.
            val caloriesValue = caloriesBurn?.sumOf {
                it.activeEnergy + it.restingEnergy
            } ?: 0

            views.setTextViewText(R.id.calories_burn, caloriesValue.toString())

            mgr.updateAppWidget(appWidgetIds, views)
        }
    }

    /**
     * Redraws every instance of this provider, not just the ids passed in, then calls
     * WidgetsUpdater.setup.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        updateWidget(context)
        WidgetsUpdater.setup(context)
    }
}
