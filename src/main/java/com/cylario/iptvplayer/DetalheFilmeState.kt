/*
 * Holds one immutable snapshot of a movie detail view: loading and error state, metadata, playback
 * settings and favorite flag.
 */
package com.cylario.iptvplayer

/**
 * Defaults start in loading, with empty text, extension mp4, and zero stream id and saved
 * position.
 */
data class DetalheFilmeState(
    val carregando: Boolean = true,
    val erro: String? = null,
    val nome: String = "",
    val capa: String? = null,
    val fundo: String? = null,
    val sinopse: String = "",
    val elenco: String = "",
    val diretor: String = "",
    val genero: String = "",
    val ano: String = "",
    val duracao: String = "",
    val nota: Float = 0f,
    val extensao: String = "mp4",
    val streamId: Int = 0,
    val favorito: Boolean = false,
    val posicaoSalvaMs: Long = 0L
)
