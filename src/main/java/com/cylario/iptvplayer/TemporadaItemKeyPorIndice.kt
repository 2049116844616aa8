/*
 * Turns a per-item key function into a lookup by index.
 */
package com.cylario.iptvplayer

class TemporadaItemKeyPorIndice<T>(
    private val key: (item: T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
