/*
 * Suspend block that marks episodes queued before an index as watched, then refreshes the view
 * model.
 */
package com.cylario.iptvplayer

import kotlinx.coroutines.CoroutineScope

// Marca como assistidos os episódios da fila anteriores ao índice informado.
internal class AtualizarAssistidosAction(
    private val fila: List<PedidoReproducao>,
    private val indice: Int,
    private val favoritos: FavoritesManager,
    private val viewModel: SeriesDetailViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Indice 3 takes the first three entries and keeps their non-null ids; indice 0 gives
        // nothing to write.
        val assistidos = fila.take(indice).mapNotNull { it.episodioId }.toSet()
            if (assistidos.isNotEmpty()) {
                favoritos.marcarAssistidos(assistidos)
                viewModel.atualizarAssistidos()
            }
        }
}
