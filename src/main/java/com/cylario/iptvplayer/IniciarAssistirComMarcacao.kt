/*
 * Starts series playback from the current state snapshot, passing marcarAssistidos = true to
 * iniciarAssistir.
 */
package com.cylario.iptvplayer

import androidx.compose.runtime.State

internal suspend fun iniciarAssistirComMarcacao(
    serieId: String,
    viewModel: SeriesDetailViewModel,
    favoritosSerie: FavoritesManager,
    onTocar: (PedidoReproducao) -> Unit,
    estado: State<DetalheSerieState>
) {
    // estado.value is read at call time, so the latest loaded state is used.
    iniciarAssistir(estado.value, serieId, viewModel, favoritosSerie, onTocar, marcarAssistidos = true)
}
