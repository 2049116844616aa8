/*
 * Maps a list index to a key by applying chave to that item.
 */
package com.cylario.iptvplayer

class SecaoParentalChave(private val chave: (Any?) -> Any, private val itens: List<Any>) : (Int) -> Any {
    override fun invoke(index: Int) = chave(itens[index])
}
