/*
 * Holds one calendar entry read from JSON, with each property bound by Gson's SerializedName to
 * the key of the same name.
 */
package com.alremex.appWidgets.data.api.entity

import com.google.gson.annotations.SerializedName

/**
 * Only numberOfComments is declared nullable, and fromProgram defaults to false when the
 * constructor is called from Kotlin without it.
 */
data class CalendarItem(
    @SerializedName("id")
    val id: Int,
    @SerializedName("type")
    val type: String,
    @SerializedName("title")
    val title: String,
    @SerializedName("status")
    val status: String,
    @SerializedName("subtitle")
    val subtitle: String,
    @SerializedName("fromProgram")
    val fromProgram: Boolean = false,
    @SerializedName("numberOfComments")
    val numberOfComments: Int?,
    @SerializedName("sort")
    val sort: Int
)
