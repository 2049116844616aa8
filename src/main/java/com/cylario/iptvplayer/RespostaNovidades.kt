/*
 * Holds the text lines that Gson reads from the "linhas" JSON key.
 */
package com.cylario.iptvplayer

import com.google.gson.annotations.SerializedName

internal data class RespostaNovidades(
    @SerializedName("linhas") val linhas: List<String> = emptyList()
)
