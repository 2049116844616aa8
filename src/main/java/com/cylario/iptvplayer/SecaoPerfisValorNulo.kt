/*
 * Ignores whatever item it receives and always yields null.
 */
package com.cylario.iptvplayer

object SecaoPerfisValorNulo : (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
