/*
 * Content-type function that ignores its item and always returns null.
 */
package com.cylario.iptvplayer

object TemporadaItemTipoNulo : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
