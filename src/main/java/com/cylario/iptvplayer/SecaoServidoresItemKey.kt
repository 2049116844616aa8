/*
 * Maps an index to a key built from both the index and the element.
 */
package com.cylario.iptvplayer

class SecaoServidoresItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
