/*
 * Maps a grid index to the key function's result for items[index].
 */
package com.cylario.iptvplayer

class LazyGridKey(
    private val key: Function1<Any?, Any>,
    private val items: List<Any?>
) : Function1<Int, Any> {

    override fun invoke(index: Int): Any = key(items[index])
}
