/*
 * Looks up the item at an index and returns whatever the content-type function gives for it.
 */
package com.cylario.iptvplayer

internal class GradeFavoritosContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
