/*
 * Draws one home-grid cell from its index. A LIVE item becomes a CardCanal and any other tipo
 * becomes a CardPoster, and both fill the cell's width. The favourite mark is worked out again
 * from state.value.favoritos on every call. The click handlers are small action objects held in
 * remember, so each keeps the same identity until one of its keys changes.
 */
package com.cylario.iptvplayer

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

class HomeScreenGridItemContent(
    private val items: List<ItemGrade>,
    private val onTocar: (ItemGrade) -> Unit,
    private val viewModel: HomeViewModel,
    private val onAbrirFilme: (ItemGrade) -> Unit,
    private val onAbrirSerie: (ItemGrade) -> Unit,
    private val state: State<HomeUiState>
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, i: Int) {
        val item = items[i]
        val favoritos = state.value.favoritos
        // An item is marked only when both id and tipo match, so a film and a channel with the
        // same id are treated as different favourites.
        val marcado = favoritos.any { it.id == item.id && it.tipo == item.tipo }
        if (item.tipo == TipoConteudo.LIVE) {
            CardCanal(
                nome = item.nome,
                logo = item.capa,
                favorito = marcado,
                aoClicar = remember(onTocar, item) { TocarGradeLive(onTocar, item) },
                aoFavoritar = remember(viewModel, item) { FavoritarGradeLive(viewModel, item) },
                modifier = Modifier.fillMaxWidth()
            )
            // Returning here keeps a live item from also drawing a poster.
            return
        }
        CardPoster(
            nome = item.nome,
            capa = item.capa,
            nota = item.nota,
            favorito = marcado,
            aoClicar = remember(item, onAbrirFilme, onAbrirSerie) {
                AbrirGradeFilmeSerie(item, onAbrirFilme, onAbrirSerie)
            },
            aoFavoritar = remember(viewModel, item) { FavoritarGradeFilmeSerie(viewModel, item) },
            modifier = Modifier.fillMaxWidth()
        )
    }
}
