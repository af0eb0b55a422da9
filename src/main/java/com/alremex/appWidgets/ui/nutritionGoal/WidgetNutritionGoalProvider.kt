/*
 * Renders each placed nutrition goal widget. Trainers see only a warning layout, and members with
 * no stored nutrition items see an empty view. Everyone else sees four rows for calories, carbs,
 * protein and fat, each pairing a ring bitmap drawn in code with the goal amount as text. The
 * companion updateWidget reads config and Prefs, fills one RemoteViews and pushes it to all
 * instance ids. It uses getWidgetBitmap to draw the rings and getValue to format the numbers.
 * onUpdate redraws all instances through this same path.
 */
package com.alremex.appWidgets.ui.nutritionGoal

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import android.widget.RemoteViews
import com.alremex.R
import com.alremex.appWidgets.WidgetsConfigProvider
import com.alremex.appWidgets.WidgetsConfigProvider.Action
import com.alremex.appWidgets.WidgetsUpdater
import com.alremex.appWidgets.data.model.CompletionState
import com.alremex.appWidgets.data.model.GoalType
import com.alremex.appWidgets.data.prefs.Prefs
import com.alremex.appWidgets.ui.BaseWidgetProvider

class WidgetNutritionGoalProvider : BaseWidgetProvider() {

    companion object {
        /**
         * Every return path ends with updateAppWidget, so instances always receive the visibility
         * state set up to that point.
         */
        fun updateWidget(context: Context) {
            val mgr: AppWidgetManager = AppWidgetManager.getInstance(context)
            val cn = ComponentName(
                context,
                WidgetNutritionGoalProvider::class.java
            )

            val appWidgetIds: IntArray = mgr.getAppWidgetIds(cn)

            val views = RemoteViews(context.packageName, R.layout.widget_nutrition_goal)

            val config = WidgetsConfigProvider.appConfig(context)
            val isTrainer = config.isTrainer
            // The warning and content layouts are toggled as a pair so only one is visible.
            // Trainers get nothing else filled in.
            views.setViewVisibility(R.id.widget_warning_layout, if (isTrainer) View.VISIBLE else View.GONE)
            views.setViewVisibility(R.id.widget_content_layout, if (isTrainer) View.GONE else View.VISIBLE)

            if (isTrainer) {
                mgr.updateAppWidget(appWidgetIds, views)
                return
            }

            // Basic members go to the dashboard rather than the nutrition screen when they tap.
            val url = if (config.isBasicMember) Action.actionOpenDash else Action.actionOpenNutrition
            views.setOnClickPendingIntent(R.id.widget_container, BaseWidgetProvider.pendingIntent(context, url))

            val prefs = Prefs(context)
            val nutritionItems = prefs.nutritionItems()

            // A null list and an empty list both switch to the empty view and push right away.
            // Past this check the list is known to be non-null, which the lookups below rely on.
            if (nutritionItems.isNullOrEmpty()) {
                views.setViewVisibility(R.id.empty_view, View.VISIBLE)
                views.setViewVisibility(R.id.nutrition_layout, View.GONE)
                mgr.updateAppWidget(appWidgetIds, views)
                return
            } else {
                views.setViewVisibility(R.id.empty_view, View.GONE)
                views.setViewVisibility(R.id.nutrition_layout, View.VISIBLE)
            }

            // Each goal type is looked up with singleOrNull, so a type that is absent or appears
            // more than once counts as missing. Its ring gets fraction 0.0, its colours are looked
            // up with a null state, and its text shows "-".
            val calories = nutritionItems.singleOrNull { it.type == GoalType.CALORIES }
            val protein = nutritionItems.singleOrNull { it.type == GoalType.PROTEIN }
            val fat = nutritionItems.singleOrNull { it.type == GoalType.FAT }
            val carbs = nutritionItems.singleOrNull { it.type == GoalType.CARBS }

            // The text shows the goal, not the intake. Progress toward the goal appears only
            // through the ring.
            views.setImageViewBitmap(R.id.calories_progress, getWidgetBitmap(calories?.fraction() ?: 0.0, CompletionState.color(calories?.state, WidgetsConfigProvider.appTheme()), CompletionState.backgroundColor(calories?.state, WidgetsConfigProvider.appTheme())))
            views.setTextViewText(R.id.calories_value, getValue(calories?.goal))

            views.setImageViewBitmap(R.id.carbs_progress, getWidgetBitmap(carbs?.fraction() ?: 0.0, CompletionState.color(carbs?.state, WidgetsConfigProvider.appTheme()), CompletionState.backgroundColor(carbs?.state, WidgetsConfigProvider.appTheme())))
            views.setTextViewText(R.id.carbs_value, getValue(carbs?.goal))

            views.setImageViewBitmap(R.id.protein_progress, getWidgetBitmap(protein?.fraction() ?: 0.0, CompletionState.color(protein?.state, WidgetsConfigProvider.appTheme()), CompletionState.backgroundColor(protein?.state, WidgetsConfigProvider.appTheme())))
            views.setTextViewText(R.id.protein_value, getValue(protein?.goal))

            views.setImageViewBitmap(R.id.fat_progress, getWidgetBitmap(fat?.fraction() ?: 0.0, CompletionState.color(fat?.state, WidgetsConfigProvider.appTheme()), CompletionState.backgroundColor(fat?.state, WidgetsConfigProvider.appTheme())))
            views.setTextViewText(R.id.fat_value, getValue(fat?.goal))

            mgr.updateAppWidget(appWidgetIds, views)
        }

        /**
         * Truncates toward zero with toInt, so 1850.7 becomes "1850". Null becomes "-".
         */
        private fun getValue(value: Double?): CharSequence {
            return value?.toInt()?.toString() ?: "-"
        }

        /**
         * Draws a new 450 by 450 bitmap on every call. It paints a full circle in the background
         * colour, then an arc in the foreground colour whose length follows the fraction.
         */
        private fun getWidgetBitmap(percentage: Double, color: Int, backgroundColor: Int): Bitmap {
            val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG or Paint.DITHER_FLAG)

            paint.strokeWidth = 50F
            paint.style = Paint.Style.STROKE
            paint.strokeCap = Paint.Cap.ROUND

            val bounds = RectF()
            val halfStrokeWidth = paint.strokeWidth / 2
            // Insetting by 5 plus half the 50 stroke gives bounds from 30 to 420 on both axes. The
            // stroke's outer edge then sits 5 pixels inside each side of the bitmap.
            bounds.set(5 + halfStrokeWidth, 5 + halfStrokeWidth, 445 - halfStrokeWidth, 445 - halfStrokeWidth)

            val bitmap = Bitmap.createBitmap(450, 450, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            paint.color = backgroundColor
            canvas.drawArc(bounds, 0f, 360f, false, paint)

            paint.color = color
            // The sweep starts at 270 degrees, the top, and runs clockwise, so 0.5 gives 180
            // degrees down the right side to the bottom. Fractions of 1 or more give a sweep of
            // 360 or more, which Canvas draws as a full circle.
            canvas.drawArc(bounds, 270f, (360 * percentage).toFloat(), false, paint)

            return bitmap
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
