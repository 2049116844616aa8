/*
 * Turns a per-episode key function into a per-index key over items.
 */
package com.cylario.iptvplayer

class EpisodioItemKeyPorIndice(private val key: (Episode) -> Any, private val items: List<Episode>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
