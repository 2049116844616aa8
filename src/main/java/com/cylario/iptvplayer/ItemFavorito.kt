package com.cylario.iptvplayer

// ===================== SISTEMA DE FAVORITOS =====================

data class ItemFavorito(
    val id: String,
    val tipo: TipoConteudo,
    val nome: String,
    val capa: String? = null,
    val extensao: String = "mp4"
)
