/*
 * Turns a per-episode content-type function into a per-index lookup over items.
 */
package com.cylario.iptvplayer

class EpisodioItemTipoPorIndice(private val contentType: (Episode) -> Any?, private val items: List<Episode>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
