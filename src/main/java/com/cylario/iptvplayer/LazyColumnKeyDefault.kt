/*
 * Key function that ignores its item and always returns null.
 */
package com.cylario.iptvplayer

object LazyColumnKeyDefault : Function1<Any, Any?> {

    override fun invoke(item: Any): Any? = null
}
