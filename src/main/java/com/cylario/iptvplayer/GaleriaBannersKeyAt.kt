/*
 * Returns the key of the banner at a list index.
 */
package com.cylario.iptvplayer

class GaleriaBannersKeyAt(
    private val key: (Any) -> Any,
    private val items: List<BannerApp>,
) : (Int) -> Any {

    override fun invoke(index: Int): Any = key(items[index])
}
