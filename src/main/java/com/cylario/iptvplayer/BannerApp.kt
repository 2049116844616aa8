/*
 * Holds one banner record that Gson fills from JSON keys named like each property.
 */
package com.cylario.iptvplayer

import com.google.gson.annotations.SerializedName

/**
 * Every property defaults to an empty string, so a JSON key that is absent leaves "" rather than
 * null.
 */
data class BannerApp(
    @SerializedName("id") val id: String = "",
    @SerializedName("tipo") val tipo: String = "",
    @SerializedName("titulo") val titulo: String = "",
    @SerializedName("url") val url: String = ""
)
