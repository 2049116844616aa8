/*
 * Turns a per-season key function into a lookup by list index.
 */
package com.cylario.iptvplayer

private class SeasonItemKey(
    private val key: (String) -> Any,
    private val items: List<String>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key.invoke(items[index])
    }
}
