package com.cylario.iptvplayer

/** Pedido explícito de reprodução. */
data class PedidoReproducao(
    val id: String,
    val tipo: TipoConteudo,
    val titulo: String,
    val capa: String? = null,
    val extensao: String = "mp4",
    val streamId: Int = 0,
    val episodioId: String? = null,
    val posicaoInicialMs: Long = 0L,
    val serieId: Int? = null,
    val temporada: Int? = null,
    val episodio: Int? = null
)
