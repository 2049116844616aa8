package com.cylario.iptvplayer

/**
 * Content-type function that returns null for any item it receives.
 */
object PainelCategoriasNoContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
