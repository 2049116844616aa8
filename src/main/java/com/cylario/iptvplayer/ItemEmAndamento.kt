/*
 * Records one item's saved playback position, from which watched progress and completion are
 * computed on each read.
 */
package com.cylario.iptvplayer

import kotlin.ranges.coerceIn

// ===================== ITEM "CONTINUAR ASSISTINDO" =====================

data class ItemEmAndamento(
    val id: String,
    val tipo: TipoConteudo,
    val nome: String,
    val capa: String? = null,
    val extensao: String = "mp4",
    val posicaoMs: Long = 0L,
    val duracaoMs: Long = 0L,
    val atualizadoEm: Long = System.currentTimeMillis(),
    val serieId: Int? = null,
    val temporada: Int? = null,
    val episodio: Int? = null
) {
    /**
     * Fraction watched, clamped to 0..1; a duration of 0 or less gives 0, e.g. 30000 of 60000 ms
     * gives 0.5.
     */
    val progresso: Float get() = if (duracaoMs > 0) (posicaoMs.toFloat() / duracaoMs).coerceIn(0f, 1f) else 0f
    /**
     * Counts as finished from 92% onward, e.g. 57000 of 60000 ms (0.95).
     */
    val concluido: Boolean get() = progresso >= 0.92f
}
