/*
 * Holds the app config that the widgets read, parsed by Gson under the serialized names, with the
 * units in a nested object. Two helpers answer the role and login questions the widgets ask.
 */
package com.alremex.appWidgets

import com.google.gson.annotations.SerializedName

/**
 * The app's config as the JavaScript half writes it to `config_json`; every field has a default,
 * so a missing key leaves it unset.
 */
data class WidgetsConfig(
    @SerializedName("userId")
    val userId: Int? = null,
    @SerializedName("endpoint")
    val endpoint: String? = null,
    @SerializedName("accessToken")
    val accessToken: String? = null,
    @SerializedName("refreshToken")
    val refreshToken: String? = null,
    @SerializedName("oAuthClientID")
    val oAuthClientID: String? = null,
    @SerializedName("oAuthClientSecret")
    val oAuthClientSecret: String? = null,
    @SerializedName("loginStage")
    val loginStage: String? = null,
    @SerializedName("appType")
    val appType: String? = null,
    @SerializedName("units")
    val units: Units = Units(),
    @SerializedName("isBasicMember")
    val isBasicMember: Boolean = false,
    @SerializedName("isTrainer")
    @get:JvmName("getIsTrainer")
    val isTrainer: Boolean = false
) {
    data class Units(
        @SerializedName("unitDistance")
        val unitDistance: String? = null,
        @SerializedName("unitWeight")
        val unitWeight: String? = null
    )

    /**
     * Kotlin would name the Boolean property's getter isTrainer(), which would clash with this
     * function, so the property's getter is renamed to getIsTrainer on the JVM.
     */
    fun isTrainer(): Boolean = isTrainer

    /**
     * All three must be present, but only the token must also be non-empty; the endpoint is
     * checked for null alone.
     */
    fun isLoggedIn(): Boolean = userId != null && endpoint != null && !accessToken.isNullOrEmpty()
}
