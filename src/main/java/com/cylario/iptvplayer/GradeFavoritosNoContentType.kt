package com.cylario.iptvplayer

/**
 * Returns null for every item, so no item gets a content type of its own.
 */
internal object GradeFavoritosNoContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
