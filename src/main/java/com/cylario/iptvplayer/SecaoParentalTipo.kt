/*
 * Maps a list index to a content type by applying tipo to that item.
 */
package com.cylario.iptvplayer

class SecaoParentalTipo(private val tipo: (Any?) -> Any, private val itens: List<Any>) : (Int) -> Any {
    override fun invoke(index: Int) = tipo(itens[index])
}
