/*
 * Carries a step count and two energy figures as doubles, each read through Gson from the matching
 * JSON key.
 */
package com.alremex.appWidgets.data.api.entity

import com.google.gson.annotations.SerializedName

data class Data(
    @SerializedName("steps")
    val steps: Int,
    @SerializedName("restingEnergy")
    val restingEnergy: Double,
    @SerializedName("activeEnergy")
    val activeEnergy: Double
)
