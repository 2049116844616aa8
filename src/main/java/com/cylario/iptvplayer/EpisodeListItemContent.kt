/*
 * Renders one episode row of a lazy list by index: it takes the episode at that position, marks it
 * watched when its id is in the state's watched set, and gives LinhaEpisodio a click handler built
 * by TocarEpisodio.
 */
package com.cylario.iptvplayer

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope

internal class EpisodeListItemContent(
    private val items: List<Episode>,
    private val estado: State<DetalheSerieState>,
    private val serieId: String,
    private val escopoTela: CoroutineScope,
    private val favoritosSerie: FavoritesManager,
    private val viewModel: SeriesDetailViewModel,
    private val onTocar: (PedidoReproducao) -> Unit
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int
    ) {
        val episode = items[index]
        val assistido = estado.value.assistidos.contains(episode.id)
        // The keys hold the State object rather than its value, so a new watched set does not
        // rebuild the handler.
        val clique = remember(estado, serieId, episode, escopoTela, favoritosSerie, viewModel, onTocar) {
            TocarEpisodio(serieId, escopoTela, episode, onTocar, estado, favoritosSerie, viewModel)
        }
        LinhaEpisodio(
            ep = episode,
            assistido = assistido,
            onClique = clique
        )
    }
}
