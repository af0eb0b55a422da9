package com.alremex.appWidgets.data.model

/**
 * fraction divides by goal, so a zero goal gives Infinity or NaN.
 */
data class NutritionViewModel(
    val intake: Double?,
    val goal: Double,
    val type: GoalType,
    val state: CompletionState
) {
    /** The part of the goal taken in; a missing intake counts as 0. */
    fun fraction(): Double = (intake ?: 0.0) / goal
}
