/*
 * One calendar item as Prefs stores it and the to-do widget draws it.
 */
package com.alremex.appWidgets.data.model

data class CalendarViewModel(
    val id: Int,
    val title: String,
    val isScheduled: Boolean,
    val type: String
)
