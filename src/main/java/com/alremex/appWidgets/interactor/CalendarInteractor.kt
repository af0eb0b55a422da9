/*
 * Refreshes the stored list of today's calendar items for the things-to-do widget. shouldUpdate
 * allows the work only for a logged-in user who is not a trainer and has at least one
 * WidgetThingsToDoProvider widget placed. updateData requests a one-day calendar, maps the first
 * returned day's items to CalendarViewModel entries and writes them as JSON into prefs.calendar.
 */
package com.alremex.appWidgets.interactor

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import com.google.gson.Gson
import com.alremex.appWidgets.data.api.entity.ApiRequest
import com.alremex.appWidgets.data.api.service.ApiService
import com.alremex.appWidgets.data.model.CalendarViewModel
import com.alremex.appWidgets.ui.thingsToDo.WidgetThingsToDoProvider
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CalendarInteractor(
    context: Context,
    api: ApiService
) : BaseInteractor(context, api) {

    override suspend fun shouldUpdate(): Boolean = appConfig.isLoggedIn()
        && appConfig.isTrainer().not()
        && AppWidgetManager.getInstance(context)
            .getAppWidgetIds(ComponentName(context, WidgetThingsToDoProvider::class.java)).isNotEmpty()

    override suspend fun updateData() {
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        // The same date is sent as start and end, so the request covers only today as seen in the
        // device's default time zone.
        val currentDate = format.format(Date())
        // Any request failure leaves the stored calendar cleared
        val calendar = try {
            api.getCalendarList(
                ApiRequest.GetCalendar(
                    appConfig.userId.toString(),
                    appConfig.units.unitDistance,
                    appConfig.units.unitWeight,
                    currentDate,
                    currentDate
                )
            )
        } catch (e: Exception) {
            null
        }

        // Only the first returned day is read, and a missing day or item list stores null.
        val model = calendar?.calendar?.firstOrNull()?.items?.map {
            CalendarViewModel(
                it.id,
                it.title,
                it.status == "scheduled",
                it.type
            )
        }
        prefs.calendar = model?.let { Gson().toJson(it) }
    }
}
