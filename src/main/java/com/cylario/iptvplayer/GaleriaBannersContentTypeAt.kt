/*
 * Maps a list index to the content type of that banner.
 */
package com.cylario.iptvplayer

class GaleriaBannersContentTypeAt(
    private val contentType: (Any) -> Any?,
    private val items: List<BannerApp>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? = contentType(items[index])
}
