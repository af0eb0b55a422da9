/*
 * The nutrients that Nutrients.valueFor can pick out.
 */
package com.alremex.appWidgets.data.model

enum class GoalType {
    CALORIES,
    PROTEIN,
    FAT,
    CARBS
}
