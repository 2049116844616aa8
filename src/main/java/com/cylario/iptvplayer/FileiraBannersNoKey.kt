/*
 * A function that returns null for any item and ignores its argument.
 */
package com.cylario.iptvplayer

internal object FileiraBannersNoKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
