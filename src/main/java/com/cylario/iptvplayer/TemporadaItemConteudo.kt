/*
 * Draws one season chip inside a lazy list: the item at the given index is looked up, compared
 * with the state's selected season, and styled and made clickable accordingly.
 */
package com.cylario.iptvplayer

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Conteúdo de cada item da lista de temporadas.
class TemporadaItemConteudo(
    private val items: List<String>,
    private val viewModel: SeriesDetailViewModel,
    private val estado: State<DetalheSerieState>
) {
    @Composable
    fun invoke(itemScope: LazyItemScope, index: Int) {
            // index must be within items, or the lookup throws.
            val temporada = items[index]
            // Reading estado.value here makes the chip recompose when the selected season changes.
            val estadoAtual = estado.value
            // Match is by string equality, so duplicate season names would both appear selected.
            val isSelecionada = estadoAtual.temporadaSelecionada == temporada
            // Selected chips get the card background and highlight border; clicking uses an action
            // remembered per viewModel and season, so the same instance survives recomposition.
            Box(
                Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .background(if (isSelecionada) CorCard else Color.Transparent)
                    .border(
                        1.dp,
                        if (isSelecionada) CorDestaque
                        else CorBorda,
                        RoundedCornerShape(8.dp)
                    )
                    .clickable(onClick = remember(viewModel, temporada) { SelecionarTemporadaAction(viewModel, temporada) })
                    .padding(horizontal = 16.dp, vertical = 8.dp)
            ) {
                // Label text, colour and weight follow the same selection flag.
                Text(
                    "Temporada $temporada",
                    color = if (isSelecionada) CorDestaque else CorTextoFraco,
                    fontSize = 13.sp,
                    fontWeight = if (isSelecionada) FontWeight.Bold else FontWeight.Normal
                )
            }
        }
}
