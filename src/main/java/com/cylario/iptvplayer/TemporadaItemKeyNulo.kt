package com.cylario.iptvplayer

object TemporadaItemKeyNulo : (Any?) -> Nothing? {
    /**
     * Ignores its argument and always returns null for any item.
     */
    override fun invoke(p1: Any?): Nothing? {
        return null
    }
}
