/*
 * Turns an item-based contentType function into an index-based one by first looking up
 * items[index].
 */
package com.cylario.iptvplayer

class LazyColumnContentType(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {

    override fun invoke(index: Int): Any? = contentType(items[index])
}
