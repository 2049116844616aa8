package com.cylario.iptvplayer

/**
 * Content-type function that ignores the item and always yields null, since Void? admits no other value.
 */
internal class ItensTipoNulo : (Any?) -> Void? {
    override fun invoke(item: Any?) = null
}
