package com.cylario.iptvplayer

/**
 * Turns a home-list index into the content type for items[index].
 */
class TelaInicioContentType(
    private val contentType: (ItemFavorito) -> Any?,
    private val items: List<ItemFavorito>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
