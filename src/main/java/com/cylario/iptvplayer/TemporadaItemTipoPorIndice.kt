/*
 * Maps an index to its item's content type, possibly null.
 */
package com.cylario.iptvplayer

class TemporadaItemTipoPorIndice<T>(
    private val contentType: (item: T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
