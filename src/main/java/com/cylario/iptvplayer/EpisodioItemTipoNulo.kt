package com.cylario.iptvplayer

object EpisodioItemTipoNulo : (Any?) -> Nothing? {
    /**
     * Same as TemporadaItemTipoNulo: every item maps to null.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
