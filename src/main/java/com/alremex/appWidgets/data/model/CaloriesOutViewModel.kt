/*
 * One day's resting and active energy as Prefs stores it.
 */
package com.alremex.appWidgets.data.model

data class CaloriesOutViewModel(
    val date: String,
    val restingEnergy: Int,
    val activeEnergy: Int
)
