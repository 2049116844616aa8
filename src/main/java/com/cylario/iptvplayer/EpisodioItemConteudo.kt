/*
 * Renders one episode row: the episode at the index is marked watched when its id is in the
 * state's watched set, and the card gets a click action remembered across recompositions.
 */
package com.cylario.iptvplayer

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope

// Renders one episode card of the series detail list
class EpisodioItemConteudo(
    private val items: List<Episode>,
    private val estado: State<DetalheSerieState>,
    private val serieId: String,
    private val escopo: CoroutineScope,
    private val favoritos: FavoritesManager,
    private val viewModel: SeriesDetailViewModel,
    private val onTocar: (PedidoReproducao) -> Unit
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items; an out-of-range index throws.
        val ep = items[index]
        val assistido = ep.id in estado.value.assistidos
        // Keys on the State holder, not its value, so state changes keep the same action.
        val onClick: () -> Unit = remember(estado, serieId, ep, escopo, favoritos, viewModel, onTocar) {
            TocarEpisodioAction(
                serieId, escopo, ep, onTocar, estado, favoritos, viewModel
            )
        }
        CartaoEpisodio(ep, assistido, onClick)
    }
}
