/*
 * Returns the key function's result for the item at an index; keys here are non-null.
 */
package com.cylario.iptvplayer

internal class HomeScreenKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
