/*
 * Draws the favourite at items[index] as a CardMiniFavorito and passes the film, series and
 * playback callbacks to it unchanged.
 */
package com.cylario.iptvplayer

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class TelaInicioItemContent(
    private val items: List<ItemFavorito>,
    private val onAbrirFilme: (String) -> Unit,
    private val onAbrirSerie: (String) -> Unit,
    private val onTocar: (PedidoReproducao) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        CardMiniFavorito(
            favorito = items[index],
            onAbrirFilme = onAbrirFilme,
            onAbrirSerie = onAbrirSerie,
            onTocar = onTocar
        )
    }
}
