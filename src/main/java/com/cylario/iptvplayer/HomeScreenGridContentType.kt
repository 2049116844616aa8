/*
 * Turns a lazy-grid index into the content type for items[index]; an out-of-range index throws.
 */
package com.cylario.iptvplayer

class HomeScreenGridContentType(
    private val contentType: (ItemGrade) -> Any?,
    private val items: List<ItemGrade>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
