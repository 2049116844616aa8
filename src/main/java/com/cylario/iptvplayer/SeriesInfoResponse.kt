/*
 * Gson model for a series-info reply, where any field whose JSON key is absent stays null.
 */
package com.cylario.iptvplayer

import com.google.gson.annotations.SerializedName

data class SeriesInfoResponse(
    @SerializedName("info")
    val info: SeriesDetail? = null,
    @SerializedName("seasons")
    val seasons: List<Season>? = null,
    @SerializedName("episodes")
    val episodes: Map<String, List<Episode>>? = null
)
