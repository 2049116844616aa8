/*
 * Navigation route strings, where each pattern with {id} has a builder that fills the placeholder;
 * for example, m2Filme("7") gives "m2_filme/7".
 */
package com.cylario.iptvplayer

object Rotas {
    const val LOGIN = "login"
    const val CARREGANDO = "carregando"
    const val HOME = "home"
    const val FILME = "filme/{id}"
    const val SERIE = "serie/{id}"
    const val PLAYER = "player"

    const val AJUSTES = "ajustes"
    const val M2_CANAIS = "m2_canais"
    const val M2_FILMES = "m2_filmes"
    const val M2_SERIES = "m2_series"
    const val M2_FILME = "m2_filme/{id}"
    const val M2_SERIE = "m2_serie/{id}"
    const val M2_FAVORITOS = "m2_favoritos"

    fun filme(id: String) = "filme/$id"
    fun serie(id: String) = "serie/$id"
    fun m2Filme(id: String) = "m2_filme/$id"
    fun m2Serie(id: String) = "m2_serie/$id"
    /**
     * Adds forcar as a query argument, so carregando(true) gives "carregando?forcar=true", while
     * the CARREGANDO constant has no query part.
     */
    fun carregando(forcar: Boolean = false) = "carregando?forcar=$forcar"
}
