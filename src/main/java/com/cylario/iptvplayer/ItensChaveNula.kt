package com.cylario.iptvplayer

/**
 * Key function that ignores the item and always yields null, since Void? admits no other value.
 */
internal class ItensChaveNula : (Any?) -> Void? {
    override fun invoke(p1: Any?) = null
}
