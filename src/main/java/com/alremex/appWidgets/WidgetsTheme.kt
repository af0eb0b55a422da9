package com.alremex.appWidgets

import android.graphics.Color
import com.google.gson.annotations.SerializedName

/**
 * The app's theme JSON; only the palette, the theme colours and the app bar's mode are read.
 */
data class WidgetsTheme(
    @SerializedName("colorPalette")
    val colorPalette: Map<String, String> = emptyMap(),
    @SerializedName("themeColor")
    val themeColor: Map<String, String> = emptyMap(),
    @SerializedName("appBar")
    val appBar: Mode? = null
) {
    data class Mode(
        @SerializedName("mode")
        val mode: String? = null
    )

    /**
     * Only an app bar mode of exactly "dark" counts; a missing app bar or mode is light.
     */
    fun isDark(): Boolean = appBar?.mode == "dark"

    /**
     * A branded background takes the accent colour once the app type is known, else the default
     * brand colour.
     */
    fun backgroundColor(appType: String?): Int {
        val accent = themeColor["accentColor"]
        return if (appType != null && accent != null) Color.parseColor(accent)
        else WidgetsConfigProvider.Colors.defaultBrandColor
    }

    /**
     * Throws when the palette lacks the name, or when its value isn't a colour that
     * Color.parseColor accepts.
     */
    fun paletteColor(name: String): Int = Color.parseColor(colorPalette.getValue(name))
}
