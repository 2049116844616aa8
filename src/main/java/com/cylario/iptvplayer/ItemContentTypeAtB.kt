/*
 * Looks up items[index] and returns the content type computed for it.
 */
package com.cylario.iptvplayer

private class ItemContentTypeAtB(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
