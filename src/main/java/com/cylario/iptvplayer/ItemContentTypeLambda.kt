package com.cylario.iptvplayer

/**
 * Same index lookup, but returns the episode's content type, which may be null.
 */
class ItemContentTypeLambda(private val contentType: (Episode) -> Any?, private val items: List<Episode>) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
