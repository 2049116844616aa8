/*
 * Turns a home-list index into the key for items[index].
 */
package com.cylario.iptvplayer

class TelaInicioKey(
    private val key: (ItemFavorito) -> Any,
    private val items: List<ItemFavorito>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
