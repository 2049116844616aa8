/*
 * Renders one season chip of a lazy list by index, labelled with a "T" prefix. The chip whose
 * value equals the state's selected season gets the accent background and bold dark text, and
 * tapping any chip asks the view model to select that season.
 */
package com.cylario.iptvplayer

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class SeasonItemContent(
    private val items: List<String>,
    private val viewModel: SeriesDetailViewModel,
    private val estado: State<DetalheSerieState>
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int
    ) {
        val temporada = items[index]
        // Reading estado.value during composition subscribes this item, so the chip restyles when
        // the selection moves.
        val selecionada = estado.value.temporadaSelecionada == temporada
        // Clip comes before background and clickable so the fill and the touch area follow the
        // rounded corners, and padding comes last so the inset stays tappable.
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(10.dp))
                .background(if (selecionada) CorDestaque else CorCard)
                .clickable { viewModel.selecionarTemporada(temporada) }
                .padding(horizontal = 16.dp, vertical = 9.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Text(
                text = "T$temporada",
                color = if (selecionada) Color(0xFF001018) else CorTexto,
                fontSize = 13.sp,
                fontWeight = if (selecionada) FontWeight.Bold else FontWeight.Normal
            )
        }
    }
}
