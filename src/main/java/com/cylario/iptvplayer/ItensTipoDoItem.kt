/*
 * Maps a list index to its item's content type through the given function.
 */
package com.cylario.iptvplayer

internal class ItensTipoDoItem(
    private val tipoDeConteudo: (Any?) -> Any?,
    private val itens: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int) = tipoDeConteudo(itens[index])
}
