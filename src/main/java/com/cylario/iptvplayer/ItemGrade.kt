/*
 * Holds one content entry; unset extensao, numeroStream and nota default to "mp4", 0 and 0f.
 */
package com.cylario.iptvplayer

data class ItemGrade(
    val id: String,
    val tipo: TipoConteudo,
    val nome: String,
    val capa: String?,
    val extensao: String = "mp4",
    val numeroStream: Int = 0,
    val nota: Float = 0f
)
