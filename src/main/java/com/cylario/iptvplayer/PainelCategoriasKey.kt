/*
 * Turns a category-list index into the key for items[index].
 */
package com.cylario.iptvplayer

class PainelCategoriasKey(
    private val key: (Category) -> Any,
    private val items: List<Category>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
