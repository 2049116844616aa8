/*
 * Gson fills these fields from the JSON keys stream_id, name and container_extension, and any key
 * that is absent stays null.
 */
package com.cylario.iptvplayer

import com.google.gson.annotations.SerializedName

data class MovieData(
    @SerializedName("stream_id") val streamId: Int? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("container_extension") val containerExtension: String? = null
)
