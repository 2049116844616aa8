/*
 * Holds the banner list that Gson reads from the "banners" JSON key.
 */
package com.cylario.iptvplayer

import com.google.gson.annotations.SerializedName

internal data class RespostaBanners(
    @SerializedName("banners") val banners: List<BannerApp> = emptyList()
)
