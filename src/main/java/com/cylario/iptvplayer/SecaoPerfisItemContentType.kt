/*
 * Maps a list index to the content type the lambda gives for that element.
 */
package com.cylario.iptvplayer

class SecaoPerfisItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
