/*
 * Fixed set of five sections, each paired with its display title.
 */
package com.cylario.iptvplayer

enum class Aba(val titulo: String) { INICIO("Início"), CANAIS("Canais"), FILMES("Filmes"), SERIES("Séries"), FAVORITOS("Favoritos") }
