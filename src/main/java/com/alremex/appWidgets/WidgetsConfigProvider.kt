/*
 * Loads the widgets' configuration from shared preferences and their theme from a build-time JSON
 * string, parses both with Gson, and derives widget colors from them. Both values are cached in
 * fields of this process-wide singleton. The config is reread only when appConfig is called with
 * reload set to true. backgroundColor reads the cached config field directly, so its branded color
 * uses the appType from the last load, or null if appConfig has not run yet.
 */
package com.alremex.appWidgets

import android.content.Context
import android.graphics.Color

import com.google.gson.GsonBuilder
import com.alremex.BuildConfig

object WidgetsConfigProvider {
    private var theme: WidgetsTheme? = null
    private var config: WidgetsConfig? = null

    /**
     * Returns the cached config unless reload is true or nothing is cached yet. A missing key or a
     * null stored value both fall back to an empty JSON object, and the parsed result replaces the
     * cache.
     */
    fun appConfig(context: Context, reload: Boolean = false): WidgetsConfig {
        val configFromProvider = config
        if (configFromProvider != null && !reload) {
            return configFromProvider
        }
        val prefs = context.getSharedPreferences("group.com.alremex.rdpfitness", Context.MODE_PRIVATE)
        val json = prefs.getString("config_json", "{}") ?: "{}"
        return parseConfig(json).apply { config = this }
    }

    /**
     * Does not touch the cache, which lets callers such as isLoginStageChanged inspect incoming
     * JSON. Malformed JSON makes Gson throw instead of returning a config.
     */
    fun parseConfig(configJson: String): WidgetsConfig {
        val gson = GsonBuilder().create()
        return gson.fromJson(configJson, WidgetsConfig::class.java)
    }

    /**
     * The theme has no reload path because THEME_JSON is a build constant, so it is parsed once
     * and then served from the cache.
     */
    fun appTheme(): WidgetsTheme {
        val themeFromProvider = theme
        if (themeFromProvider != null) return themeFromProvider
        val gson = GsonBuilder().create()
        return gson.fromJson(
            BuildConfig.THEME_JSON,
            WidgetsTheme::class.java
        ).apply { theme = this }
    }

    fun cbfa(): Boolean {
        // Fixed at build time; false for this build's CBFA_NORMAL app type.
        return BuildConfig.WHITELABEL_APP_TYPE == "CBFA_ENTERPRISE" ||
                BuildConfig.WHITELABEL_APP_TYPE == "CBFA_STUDIO"
    }

    /**
     * Light themes ignore branded and always give white. Dark themes give the theme's color for
     * the cached appType only when branded is true, and the fixed dark background otherwise.
     */
    fun backgroundColor(branded: Boolean = false): Int {
        val theme = appTheme()
        return if (theme.isDark()) {
            if (branded) {
                theme.backgroundColor(config?.appType)
            } else {
                Colors.darkBackgroundColor
            }
        } else {
            Colors.whiteColor
        }
    }

    fun textColor(): Int {
        return if (appTheme().isDark()) Colors.whiteColor else Colors.lightTextColor
    }

    fun warningTextColor(): Int {
        return if (appTheme().isDark()) Colors.warningDarkColor else Colors.lightSecondaryTextColor
    }

    object Colors {
        val defaultBrandColor = Color.parseColor("#4DB4EA")
        val whiteColor = Color.parseColor("#FFFFFF")
        val warningDarkColor = Color.parseColor("#FFFFFF")
        val darkBackgroundColor = Color.parseColor("#121212")
        val lightTextColor = Color.parseColor("#303133")
        val lightSecondaryTextColor = Color.parseColor("#797C80")
    }

    /**
     * Deep-link URI strings for widget taps, grouped by whether they add an item or open a screen.
     */
    object Action {
        const val actionAddBodyStat = "alremex://widget.body_stats.add"
        const val actionAddCalendar = "alremex://widget.calendar.add"
        const val actionAddCardio = "alremex://widget.cardio.add"
        const val actionAddAppt = "alremex://widget.appointment.add"
        const val actionAddMeal = "alremex://widget.meal.open"
        const val actionAddWorkout = "alremex://widget.workout.add"
        const val actionAddClient = "alremex://widget.clients.add"
        const val actionOpenDash = "alremex://widget.dash.open"
        const val actionOpenAppt = "alremex://widget.appointment.open"
        const val actionOpenCalories = "alremex://widget.caloric_burn.open"
        const val actionOpenMessenger = "alremex://widget.messenger.open"
        const val actionOpenNutrition = "alremex://widget.nutrition.open"
        const val actionOpenSteps = "alremex://widget.steps.open"
    }
}
