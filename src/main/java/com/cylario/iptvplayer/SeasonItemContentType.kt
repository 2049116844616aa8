/*
 * Turns a per-season content-type function into a lookup by list index.
 */
package com.cylario.iptvplayer

internal class SeasonItemContentType(
    private val contentType: (String) -> Any?,
    private val items: List<String>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
