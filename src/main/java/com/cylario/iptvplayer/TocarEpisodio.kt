/*
 * Click action that plays one episode. It builds a queue for the whole series, stores that queue
 * and the episode's position in the shared FilaReproducao, and marks earlier queue entries as
 * watched in a coroutine. It then hands a playback request to onTocar.
 */
package com.cylario.iptvplayer

import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class TocarEpisodio(
    private val serieId: String,
    private val escopoTela: CoroutineScope,
    private val ep: Episode,
    private val onTocar: (PedidoReproducao) -> Unit,
    private val estado: State<DetalheSerieState>,
    private val favoritosSerie: FavoritesManager,
    private val viewModel: SeriesDetailViewModel
) : () -> Unit {
    override fun invoke() {
        val fila = filaDaSerieInteira(estado.value, serieId)
        // If the episode is not in the queue, indexOfFirst returns -1 and the index falls back to
        // 0.
        val indice = fila.indexOfFirst { it.episodioId == ep.id }.coerceAtLeast(0)
        FilaReproducao.fila = fila
        FilaReproducao.indiceNaFila = indice
        // Quem assistiu um episódio assistiu os anteriores: marca os episódios
        // anteriores na fila (em background).
        escopoTela.launch {
            // With indice 3 the first three entries are taken, and entries without an id are
            // dropped.
            val anteriores = fila.take(indice).mapNotNull { it.episodioId }.toSet()
            if (anteriores.isNotEmpty()) {
                favoritosSerie.marcarAssistidos(anteriores)
                viewModel.atualizarAssistidos()
            }
        }
        // onTocar runs without waiting for the marking coroutine, and the resume position is 0L
        // when progressos has no entry for the episode.
        onTocar(
            montarPedido(
                ep,
                estado.value.nome,
                estado.value.capa,
                serieId,
                estado.value.progressos[ep.id] ?: 0L
            )
        )
    }
}
