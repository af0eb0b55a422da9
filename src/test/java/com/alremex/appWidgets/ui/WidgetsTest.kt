/*
 * Checks what each widget draws from view models stored directly in Prefs and from the app config,
 * with no server involved. A test writes config through Hosts and reloads it into
 * WidgetsConfigProvider, then stores JSON in Prefs. It calls the provider's updateWidget and reads
 * the views from Robolectric's shadow AppWidgetManager, whose createWidget also draws the widget
 * once. Taps are checked through the activity each click starts. Each test begins with config
 * "{}": no user and no role flags.
 */
package com.alremex.appWidgets.ui

import android.appwidget.AppWidgetManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import com.alremex.Hosts
import com.alremex.Hosts.textOf
import com.alremex.Hosts.today
import com.alremex.Hosts.visibilityOf
import com.alremex.R
import com.alremex.appWidgets.WidgetsConfigProvider
import com.alremex.appWidgets.WidgetsConfigProvider.Action
import com.alremex.appWidgets.data.model.CalendarViewModel
import com.alremex.appWidgets.data.model.CaloriesOutViewModel
import com.alremex.appWidgets.data.model.CompletionState
import com.alremex.appWidgets.data.model.GoalType
import com.alremex.appWidgets.data.model.NutritionViewModel
import com.alremex.appWidgets.data.prefs.Prefs
import com.alremex.appWidgets.ui.calories.WidgetCaloriesProvider
import com.alremex.appWidgets.ui.nutritionGoal.WidgetNutritionGoalProvider
import com.alremex.appWidgets.ui.quickAdd.WidgetQuickAddMediumProvider
import com.alremex.appWidgets.ui.quickAdd.WidgetQuickAddTrainerMediumProvider
import com.alremex.appWidgets.ui.steps.WidgetStepsProvider
import com.alremex.appWidgets.ui.thingsToDo.WidgetThingsToDoProvider
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
    private val context = RuntimeEnvironment.getApplication()
    private val widgets = shadowOf(AppWidgetManager.getInstance(context))
    private val prefs = Prefs(context)

    @Before
    fun noUser() = useConfig("{}")

    private fun useConfig(json: String) {
        Hosts.writeConfig(context, json)
        // Every config write is followed by this call, and tests that switch config part-way
        // expect the next draw to use the new flags.
        WidgetsConfigProvider.appConfig(context, true)
    }

    private fun storeNutrition(vararg items: NutritionViewModel) {
        // The vararg array serialises to a JSON array, the same shape as the lists written
        // elsewhere.
        prefs.nutrition = Gson().toJson(items)
    }

    /** The link that a tap on the view opens. */
    private fun View.linkOf(id: Int): String {
        // The click sends the view's pending intent. Robolectric records the activity it would
        // start, and nextStartedActivity takes the oldest recorded one, so each call consumes one.
        // The !! fails if that intent carries no data.
        findViewById<View>(id)!!.performClick()
        return shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.dataString!!
    }

    @Test
    fun caloriesShowIntakeAgainstGoalBurnedCaloriesAndTheStarWhenMet() {
        val id = widgets.createWidget(WidgetCaloriesProvider::class.java, R.layout.widget_calories)
        storeNutrition(NutritionViewModel(1500.0, 2000.0, GoalType.CALORIES, CompletionState.UNDER))
        // Burned calories add up over all entries: 1600 + 300 + 0 + 400 = 2300.
        prefs.caloriesOut = Gson().toJson(listOf(CaloriesOutViewModel(today, 1600, 300), CaloriesOutViewModel(today, 0, 400)))

        WidgetCaloriesProvider.updateWidget(context)
        var view = widgets.getViewFor(id)
        assertEquals("1500", view.textOf(R.id.calories_intake))
        assertEquals(" / 2000", view.textOf(R.id.calories_goal))
        assertEquals("2300", view.textOf(R.id.calories_burn))
        // The star stays hidden while calories are UNDER the goal.
        assertEquals(View.GONE, view.visibilityOf(R.id.calories_intake_star))
        assertEquals(Action.actionOpenCalories, view.linkOf(R.id.widget_container))

        storeNutrition(NutritionViewModel(2000.0, 2000.0, GoalType.CALORIES, CompletionState.EQUAL))
        // A basic member's tap goes to the dashboard rather than the calories screen.
        useConfig("""{"isBasicMember":true}""")
        WidgetCaloriesProvider.updateWidget(context)
        view = widgets.getViewFor(id)
        // With EQUAL, the star shows.
        assertEquals(View.VISIBLE, view.visibilityOf(R.id.calories_intake_star))
        assertEquals(Action.actionOpenDash, view.linkOf(R.id.widget_container))

        // With no CALORIES item stored, the widget falls back to its empty state.
        storeNutrition(NutritionViewModel(50.0, 100.0, GoalType.PROTEIN, CompletionState.UNDER))
        WidgetCaloriesProvider.updateWidget(context)
        assertEquals(View.VISIBLE, widgets.getViewFor(id).visibilityOf(R.id.icon_container))
        assertEquals(View.GONE, widgets.getViewFor(id).visibilityOf(R.id.calories_intake_container))
    }

    @Test
    fun nutritionGoalShowsEachGoalWithItsRingOrTheEmptyView() {
        val id = widgets.createWidget(WidgetNutritionGoalProvider::class.java, R.layout.widget_nutrition_goal)
        // Nothing is stored yet, so only the empty view shows.
        WidgetNutritionGoalProvider.updateWidget(context)
        assertEquals(View.VISIBLE, widgets.getViewFor(id).visibilityOf(R.id.empty_view))

        storeNutrition(
            NutritionViewModel(1500.0, 2000.0, GoalType.CALORIES, CompletionState.UNDER),
            NutritionViewModel(null, 152.9, GoalType.PROTEIN, CompletionState.UNDER)
        )
        WidgetNutritionGoalProvider.updateWidget(context)
        val view = widgets.getViewFor(id)
        assertEquals(View.GONE, view.visibilityOf(R.id.empty_view))
        // The value shown is the goal, not the intake: 2000, not 1500.
        assertEquals("2000", view.textOf(R.id.calories_value))
        // 152.9 is shown as 152, so the fraction is cut, not rounded.
        assertEquals("152", view.textOf(R.id.protein_value))
        // A goal with no item shows a dash.
        assertEquals("-", view.textOf(R.id.fat_value))
        // The ring is drawn as an image, so only its presence is checked.
        assertNotNull(view.findViewById<ImageView>(R.id.calories_progress)!!.drawable)
        assertEquals(Action.actionOpenNutrition, view.linkOf(R.id.widget_container))
    }

    @Test
    fun trainerSeesOnlyTheWarningOnClientWidgetsAndClientOnTrainerOnes() {
        // The trainer config is set before the widgets are created, since createWidget draws them
        // at once.
        useConfig("""{"isTrainer":true}""")
        val clientWidgets = mapOf(
            WidgetCaloriesProvider::class.java to R.layout.widget_calories,
            WidgetNutritionGoalProvider::class.java to R.layout.widget_nutrition_goal,
            WidgetThingsToDoProvider::class.java to R.layout.widget_things_to_do,
            WidgetStepsProvider::class.java to R.layout.widget_steps
        )
        for ((provider, layout) in clientWidgets) {
            val view = widgets.getViewFor(widgets.createWidget(provider, layout))
            // The provider's name tells which widget failed.
            assertEquals(provider.name, View.VISIBLE, view.visibilityOf(R.id.widget_warning_layout))
            assertEquals(provider.name, View.GONE, view.visibilityOf(R.id.widget_content_layout))
        }

        // Without isTrainer, the trainer widget shows its warning instead.
        useConfig("{}")
        val trainer = widgets.createWidget(WidgetQuickAddTrainerMediumProvider::class.java, R.layout.widget_quick_add_trainer_medium)
        assertEquals(View.VISIBLE, widgets.getViewFor(trainer).visibilityOf(R.id.widget_warning_layout))
    }

    @Test
    fun thingsToDoShowsTodaysItemsDoneOnesMarkedOrItsEmptyText() {
        val id = widgets.createWidget(WidgetThingsToDoProvider::class.java, R.layout.widget_things_to_do)
        // createWidget drew it with nothing stored, so the empty text shows.
        assertEquals(View.VISIBLE, widgets.getViewFor(id).visibilityOf(R.id.empty_view))

        prefs.calendar = Gson().toJson(listOf(CalendarViewModel(1, "Legs", true, "workout"), CalendarViewModel(2, "Lunch", false, "meal")))
        WidgetThingsToDoProvider.updateWidget(context)
        val view = widgets.getViewFor(id)
        assertEquals(View.GONE, view.visibilityOf(R.id.empty_view))
        val list = view.findViewById<android.view.ViewGroup>(R.id.things_to_do_list)!!
        // Lunch, whose third argument is false, gets a check mark; Legs, with true, is shown
        // plain.
        assertEquals(listOf("Legs", "✓ Lunch"), (0 until list.childCount).map { list.getChildAt(it).textOf(R.id.things_to_do_item) })
        assertEquals(Action.actionAddCalendar, view.linkOf(R.id.things_to_do_add))
    }

    @Test
    fun quickAddButtonsEachOpenTheirOwnLinkOnTheThemesColours() {
        // With the "{}" config from the @Before step, no app type is set.
        val view = widgets.getViewFor(widgets.createWidget(WidgetQuickAddMediumProvider::class.java, R.layout.widget_quick_add_medium))

        // linkOf consumes one started activity per tap, so the links line up with the buttons in
        // order.
        assertEquals(
            listOf(Action.actionAddWorkout, Action.actionAddMeal, Action.actionAddCardio, Action.actionAddBodyStat, Action.actionAddCalendar),
            listOf(R.id.quick_add_workout, R.id.quick_add_meal, R.id.quick_add_cardio, R.id.quick_add_body_stat, R.id.quick_add_calendar)
                .map { view.linkOf(it) }
        )
        // The theme's app bar is dark: white text on the default brand colour, as no app type is set.
        assertEquals(WidgetsConfigProvider.Colors.defaultBrandColor, (view.background as ColorDrawable).color)
        assertEquals(Color.WHITE, view.findViewById<android.widget.TextView>(R.id.widget_title)!!.currentTextColor)
    }
}
