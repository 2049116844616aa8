/*
 * Click handler that plays one episode: builds the series queue, stores it with the episode's
 * position in FilaReproducao, marks earlier episodes watched in the background, then calls
 * onTocar.
 */
package com.cylario.iptvplayer

import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class TocarEpisodioAction(
    private val serieId: String,
    private val escopo: CoroutineScope,
    private val episodio: Episode,
    private val onTocar: (PedidoReproducao) -> Unit,
    private val estado: State<DetalheSerieState>,
    private val favoritos: FavoritesManager,
    private val viewModel: SeriesDetailViewModel
) : () -> Unit {
    override fun invoke() {
        val filaSerie = filaDaSerieInteira(estado.value, serieId)
            // An episode missing from the queue gives -1, coerced to 0, so the queue starts at its
            // head.
            val idx = filaSerie.indexOfFirst { it.episodioId == episodio.id }.coerceAtLeast(0)
            FilaReproducao.fila = filaSerie
            FilaReproducao.indiceNaFila = idx
            escopo.launch(block = AtualizarAssistidosAction(filaSerie, idx, favoritos, viewModel))
            
            // Resume position comes from saved progress, defaulting to 0 when none exists.
            val pos = estado.value.progressos[episodio.id] ?: 0L
            val pedido = montarPedido(
                episodio,
                estado.value.nome,
                estado.value.capa,
                serieId,
                pos
            )
            onTocar(pedido)
        }
}
