/*
 * Tests the widget data refresh against a local ApiServer. setup reads the JavaScript half's
 * config and keeps the user and tokens in Prefs. It then fetches today's nutrition, health data,
 * calendar and goal, stores view models derived from them and redraws placed widgets. Without a
 * user it clears Prefs and draws the empty state without calling the server. Further cases cover a
 * single token refresh after a 401, a client-side 401 when no token is stored, the login-stage
 * comparison and the completion thresholds.
 */
package com.alremex.appWidgets

import android.appwidget.AppWidgetManager
import android.view.View
import com.alremex.Hosts
import com.alremex.Hosts.textOf
import com.alremex.Hosts.today
import com.alremex.Hosts.visibilityOf
import com.alremex.R
import com.alremex.apiserver.ApiServer
import com.alremex.appWidgets.data.api.ServiceGenerator
import com.alremex.appWidgets.data.api.entity.ApiRequest
import com.alremex.appWidgets.data.api.entity.ApiResponse
import com.alremex.appWidgets.data.api.entity.CalendarItem
import com.alremex.appWidgets.data.api.entity.Data
import com.alremex.appWidgets.data.api.exception.ApiException
import com.alremex.appWidgets.data.api.middleware.AuthInterceptor
import com.alremex.appWidgets.data.api.middleware.RefreshTokenInterceptor
import com.alremex.appWidgets.data.api.service.ApiService
import com.alremex.appWidgets.data.api.service.AuthApiService
import com.alremex.appWidgets.data.model.CalendarViewModel
import com.alremex.appWidgets.data.model.CaloriesOutViewModel
import com.alremex.appWidgets.data.model.CompletionState
import com.alremex.appWidgets.data.model.GoalType
import com.alremex.appWidgets.data.model.NutritionViewModel
import com.alremex.appWidgets.data.prefs.Prefs
import com.alremex.appWidgets.ui.calories.WidgetCaloriesProvider
import com.alremex.appWidgets.ui.thingsToDo.WidgetThingsToDoProvider
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WidgetsUpdaterTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Port 0 gives each test instance, and so each test, its own server and user table.
     */
    private val server = ApiServer("client", "secret")
    private val widgets = shadowOf(AppWidgetManager.getInstance(context))
    /**
     * Read back after setup to see what it stored.
     */
    private val prefs = Prefs(context)

    @After
    fun tearDown() = server.close()

    /**
     * Today's two meals sum to 2000 calories, 80 protein, 40 fat and 250 carbs. The 5000-calorie
     * meal of an old date lies outside today, and the expected 2000 shows it is not fetched.
     */
    private fun userWithToday(accessToken: String) = ApiServer.User(accessToken, "refresh").apply {
        meals += ApiResponse.Nutrients(today, 900.0, 40.0, 20.0, 100.0)
        meals += ApiResponse.Nutrients(today, 1100.0, 40.0, 20.0, 150.0)
        meals += ApiResponse.Nutrients("2000-01-01", 5000.0, 0.0, 0.0, 0.0)
        // Expected back as CaloriesOutViewModel(today, 1500, 400), with fractions dropped; the
        // calories widget then shows 1500 + 400 = 1900 burned.
        healthData += ApiResponse.GetHealthData.HealthData(today, Data(4000, 1500.7, 400.2))
        calendar[today] = listOf(CalendarItem(1, "workout", "Legs", "scheduled", "", false, null, 0))
        // Carbs has no goal, and no carbs item is expected among the stored nutrition.
        goal = ApiResponse.NutritionGoal(ApiResponse.Nutrients(null, 2100.0, 100.0, 20.0, null), 10.0)
    }

    /**
     * Gson writes the token as a quoted, escaped JSON string.
     */
    private fun config(accessToken: String?) = """{"userId":7,"endpoint":"${server.url}",""" +
        """"accessToken":${Gson().toJson(accessToken)},"refreshToken":"refresh",""" +
        """"oAuthClientID":"client","oAuthClientSecret":"secret","units":{"unitDistance":"km","unitWeight":"kg"}}"""

    @Test
    fun setupFetchesTodayForPlacedWidgetsStoresItAndRedraws() {
        val calories = widgets.createWidget(WidgetCaloriesProvider::class.java, R.layout.widget_calories)
        widgets.createWidget(WidgetThingsToDoProvider::class.java, R.layout.widget_things_to_do)
        server.users[7] = userWithToday("token")
        Hosts.writeConfig(context, config("token"))

        WidgetsUpdater.setup(context)
        Hosts.awaitRefresh()

        assertEquals("token", prefs.getAccessToken())
        assertEquals(7, prefs.getUserId())
        // Intake over goal gives 2000/2100 ≈ 0.95, 80/100 = 0.8 and 40/20 = 2.0, which are
        // expected as EQUAL, UNDER and OVER.
        assertEquals(
            listOf(
                NutritionViewModel(2000.0, 2100.0, GoalType.CALORIES, CompletionState.EQUAL),
                NutritionViewModel(80.0, 100.0, GoalType.PROTEIN, CompletionState.UNDER),
                NutritionViewModel(40.0, 20.0, GoalType.FAT, CompletionState.OVER)
            ),
            prefs.nutritionItems()
        )
        assertEquals(listOf(CaloriesOutViewModel(today, 1500, 400)), prefs.caloriesOut())
        assertEquals(listOf(CalendarViewModel(1, "Legs", true, "workout")), prefs.calendarItems())
        val view = widgets.getViewFor(calories)
        assertEquals("2000", view.textOf(R.id.calories_intake))
        assertEquals("1900", view.textOf(R.id.calories_burn))
    }

    @Test
    fun setupWithoutUserClearsStoredDataAndRedrawsEmpty() {
        val calories = widgets.createWidget(WidgetCaloriesProvider::class.java, R.layout.widget_calories)
        prefs.setAccessToken("token")
        prefs.nutrition = Gson().toJson(listOf(NutritionViewModel(1.0, 2.0, GoalType.CALORIES, CompletionState.UNDER)))
        // An endpoint with no userId or tokens counts as no user.
        Hosts.writeConfig(context, """{"endpoint":"${server.url}"}""")

        // There is no wait here, because clearing and redrawing are expected to be done by the
        // time setup returns.
        WidgetsUpdater.setup(context)

        assertNull(prefs.getAccessToken())
        assertNull(prefs.nutrition)
        val view = widgets.getViewFor(calories)
        // The empty state: the icon is shown and the intake is hidden.
        assertEquals(View.VISIBLE, view.visibilityOf(R.id.icon_container))
        assertEquals(View.GONE, view.visibilityOf(R.id.calories_intake_container))
        assertTrue(server.requests.isEmpty())
    }

    @Test
    fun expiredTokenIsRefreshedOnceAndTheRequestRetried() {
        widgets.createWidget(WidgetCaloriesProvider::class.java, R.layout.widget_calories)
        // The server holds "fresh" while the config carries "expired", so the first data call is
        // refused with 401.
        server.users[7] = userWithToday("fresh")
        Hosts.writeConfig(context, config("expired"))

        WidgetsUpdater.setup(context)
        Hosts.awaitRefresh()

        val user = server.users.getValue(7)
        // Several data endpoints are called, yet only one refresh is expected.
        assertEquals(1, server.requests.count { it == "/oauth/refresh" })
        // On refresh the server replaces both tokens with new random ones, so a match proves the
        // app stored the new pair.
        assertEquals(user.accessToken, prefs.getAccessToken())
        assertEquals(user.refreshToken, prefs.getRefreshToken())
        // The retried request succeeded with the new token.
        assertEquals(2000.0, prefs.nutritionItems()!!.single { it.type == GoalType.CALORIES }.intake)
    }

    @Test
    fun requestWithoutTokenFailsWith401BeforeAnyCall() {
        // Built by hand: the auth client has no interceptors and the API client has both. Prefs
        // holds no token, since nothing in this test stored one.
        val authService = ServiceGenerator().create(AuthApiService::class.java, server.url, Gson())
        val api = ServiceGenerator().create(
            ApiService::class.java, server.url, Gson(), RefreshTokenInterceptor(authService, prefs), AuthInterceptor(prefs)
        )

        val error = assertThrows(ApiException::class.java) {
            runBlocking { api.getNutritionGoal(ApiRequest.GetNutritionGoal("7")) }
        }

        // The server saw no request, so this 401 comes from the client before anything is sent.
        assertEquals(401, error.code)
        assertTrue(server.requests.isEmpty())
    }

    @Test
    fun loginStageChangeIsToldAgainstTheStoredConfig() {
        Hosts.writeConfig(context, """{"loginStage":"LOGGED_IN"}""")

        assertFalse(WidgetsUpdater.isLoginStageChanged(context, """{"loginStage":"LOGGED_IN"}"""))
        assertTrue(WidgetsUpdater.isLoginStageChanged(context, """{"loginStage":"LOGGED_OUT"}"""))
        // A JSON without loginStage also counts as changed.
        assertTrue(WidgetsUpdater.isLoginStageChanged(context, "{}"))
    }

    @Test
    fun completionWithinTheDeviationOfTheGoalIsEqual() {
        // state(ratio, deviation) is expected to give EQUAL for ratios from 1 − d to 1 + d
        // inclusive (0.9 and 1.1 here), UNDER below that range and OVER above it. With deviation
        // 0, only exactly 1.0 is EQUAL.
        assertEquals(CompletionState.UNDER, CompletionState.state(0.89, 0.1))
        assertEquals(CompletionState.EQUAL, CompletionState.state(0.9, 0.1))
        assertEquals(CompletionState.EQUAL, CompletionState.state(1.1, 0.1))
        assertEquals(CompletionState.OVER, CompletionState.state(1.11, 0.1))
        assertEquals(CompletionState.EQUAL, CompletionState.state(1.0, 0.0))
        assertEquals(CompletionState.OVER, CompletionState.state(1.01, 0.0))
    }
}
