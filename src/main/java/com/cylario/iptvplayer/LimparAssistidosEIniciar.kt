package com.cylario.iptvplayer

import androidx.compose.runtime.State

/**
 * Only episodes of seasons listed in temporadas are cleared; null ids are skipped.
 */
internal suspend fun limparAssistidosEIniciar(
    favoritosSerie: FavoritesManager,
    viewModel: SeriesDetailViewModel,
    serieId: String,
    onTocar: (PedidoReproducao) -> Unit,
    estado: State<DetalheSerieState>
) {
    // Recomeçar do zero: desfaz as marcações de todos os episódios e inicia a reprodução.
    val todosIds = estado.value.temporadas
        .flatMap { estado.value.episodios[it].orEmpty() }
        .mapNotNull { it.id }
        .toSet()
    // Clearing and refreshing finish before iniciarAssistir, which reads estado.value afresh.
    favoritosSerie.limparAssistidos(todosIds)
    viewModel.atualizarAssistidos()
    iniciarAssistir(estado.value, serieId, viewModel, favoritosSerie, onTocar, marcarAssistidos = true)
}
