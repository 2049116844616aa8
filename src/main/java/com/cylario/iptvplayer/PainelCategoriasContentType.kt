/*
 * Turns a category-list index into the content type for items[index].
 */
package com.cylario.iptvplayer

class PainelCategoriasContentType(
    private val contentType: (Category) -> Any?,
    private val items: List<Category>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
