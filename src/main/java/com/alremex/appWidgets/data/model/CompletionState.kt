package com.alremex.appWidgets.data.model

import com.alremex.appWidgets.WidgetsTheme

/**
 * paletteColor is the WidgetsTheme palette key each state is drawn in.
 */
enum class CompletionState(private val paletteColor: String) {
    UNDER("yellow"),
    EQUAL("green"),
    OVER("red");

    companion object {
        /**
         * Within the deviation of the goal (completion 1.0) is EQUAL, below it UNDER, above OVER.
         */
        fun state(completion: Double, deviation: Double): CompletionState = when {
            // Example with deviation 0.1: 0.85 is UNDER, 0.95 and 1.05 are EQUAL, 1.15 is OVER.
            completion < 1 - deviation -> UNDER
            completion > 1 + deviation -> OVER
            else -> EQUAL
        }

        /**
         * A null state is drawn in the palette's "darkGrey".
         */
        fun color(state: CompletionState?, theme: WidgetsTheme): Int =
            theme.paletteColor(state?.paletteColor ?: "darkGrey")

        /** The ring's track: the state's colour at a quarter of its opacity. */
        fun backgroundColor(state: CompletionState?, theme: WidgetsTheme): Int =
            (color(state, theme) and 0x00FFFFFF) or 0x40000000
    }
}
