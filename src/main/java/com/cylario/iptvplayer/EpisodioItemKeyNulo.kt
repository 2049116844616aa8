package com.cylario.iptvplayer

object EpisodioItemKeyNulo : (Any?) -> Nothing? {
    /**
     * Same as TemporadaItemKeyNulo: every item maps to null.
     */
    override fun invoke(p1: Any?): Nothing? {
        return null
    }
}
