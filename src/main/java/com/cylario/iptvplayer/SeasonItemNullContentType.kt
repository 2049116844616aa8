/*
 * Gives every season a null content type, whatever its value.
 */
package com.cylario.iptvplayer

object SeasonItemNullContentType : (String) -> Nothing? {
    override fun invoke(temporada: String): Nothing? {
        return null
    }
}
