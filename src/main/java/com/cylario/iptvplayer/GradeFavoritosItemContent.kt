/*
 * Shows the favourites grid cell at an index as a mini favourite card. It passes on the callbacks
 * for opening a film, opening a series and starting playback. The list is indexed directly, so the
 * index must be within its bounds.
 */
package com.cylario.iptvplayer

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

internal class GradeFavoritosItemContent(
    private val items: List<ItemFavorito>,
    private val onAbrirFilme: (String) -> Unit,
    private val onAbrirSerie: (String) -> Unit,
    private val onTocar: (PedidoReproducao) -> Unit,
) {
    @Composable
    fun invoke(scope: LazyGridItemScope, index: Int) {
        CardMiniFavorito(
            favorito = items[index],
            onAbrirFilme = onAbrirFilme,
            onAbrirSerie = onAbrirSerie,
            onTocar = onTocar,
        )
    }
}
