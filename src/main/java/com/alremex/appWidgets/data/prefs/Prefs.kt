/*
 * Wraps one private SharedPreferences file. It offers typed getters and setters per key, plus
 * three JSON strings for the fetched lists, which read turns back into lists of view models. clear
 * wipes every key at once.
 */
package com.alremex.appWidgets.data.prefs

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.alremex.appWidgets.data.model.CalendarViewModel
import com.alremex.appWidgets.data.model.CaloriesOutViewModel
import com.alremex.appWidgets.data.model.NutritionViewModel

/**
 * The widgets' own store, apart from the app's `config_json`: credentials and the JSON of the
 * data fetched for the widgets.
 */
class Prefs(context: Context) {
    /**
     * Every Prefs instance opens the same named file, so writes made through one instance are seen
     * by the others.
     */
    private val prefs = context.getSharedPreferences("widgets_prefs", Context.MODE_PRIVATE)

    /**
     * Holds raw JSON; setting null removes the key, as putString does when given null.
     */
    var calendar: String?
        get() = prefs.getString(CALENDAR, null)
        set(value) = prefs.edit().putString(CALENDAR, value).apply()

    var caloriesOut: String?
        get() = prefs.getString(CALORIES_OUT, null)
        set(value) = prefs.edit().putString(CALORIES_OUT, value).apply()

    var nutrition: String?
        get() = prefs.getString(NUTRITION, null)
        set(value) = prefs.edit().putString(NUTRITION, value).apply()

    /**
     * apply updates memory at once and writes to disk in the background, so a read right after the
     * write already sees the new value.
     */
    fun getAccessToken(): String? = prefs.getString(ACCESS_TOKEN, null)
    fun setAccessToken(token: String?) = prefs.edit().putString(ACCESS_TOKEN, token).apply()
    fun getRefreshToken(): String? = prefs.getString(REFRESH_TOKEN, null)
    fun setRefreshToken(token: String?) = prefs.edit().putString(REFRESH_TOKEN, token).apply()
    fun getClientId(): String? = prefs.getString(CLIENT_ID, null)
    fun setClientId(clientId: String?) = prefs.edit().putString(CLIENT_ID, clientId).apply()
    fun getClientSecret(): String? = prefs.getString(CLIENT_SECRET, null)
    fun setClientSecret(secret: String?) = prefs.edit().putString(CLIENT_SECRET, secret).apply()
    /**
     * Gives 0 when no user id was stored.
     */
    fun getUserId(): Int = prefs.getInt(USER_ID, 0)
    fun setUserId(userId: Int) = prefs.edit().putInt(USER_ID, userId).apply()

    /**
     * Gives null when nothing is stored; malformed JSON makes Gson throw.
     */
    fun nutritionItems(): List<NutritionViewModel>? = read(nutrition)
    fun caloriesOut(): List<CaloriesOutViewModel>? = read(caloriesOut)
    fun calendarItems(): List<CalendarViewModel>? = read(calendar)

    fun clear() = prefs.edit().clear().apply()

    /**
     * Passes List<T> as a runtime type, which reified T allows; with a raw List type, Gson would
     * fill the list with maps instead of view models.
     */
    private inline fun <reified T> read(json: String?): List<T>? =
        json?.let { Gson().fromJson(it, TypeToken.getParameterized(List::class.java, T::class.java).type) }

    private companion object {
        const val ACCESS_TOKEN = "access_token"
        const val REFRESH_TOKEN = "refresh_token"
        const val CLIENT_ID = "client_id"
        const val CLIENT_SECRET = "client_secret"
        const val USER_ID = "user_id"
        const val CALENDAR = "calendar"
        const val CALORIES_OUT = "calories_out"
        const val NUTRITION = "nutrition"
    }
}
