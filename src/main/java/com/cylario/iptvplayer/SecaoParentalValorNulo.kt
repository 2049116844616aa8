/*
 * Function object that ignores its argument and always returns null.
 */
package com.cylario.iptvplayer

object SecaoParentalValorNulo : (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
