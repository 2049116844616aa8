/*
 * Maps a list index to its item's key through the given function.
 */
package com.cylario.iptvplayer

internal class ItensChaveDoItem(
    private val chave: (Any?) -> Any?,
    private val itens: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int) = chave(itens[index])
}
