/*
 * Shows the user's saved favorites as a screen with a back header, then either an empty-state
 * message or a grid of posters. The list comes from FavoritesManager's favoritosFlow, collected as
 * Compose state, so the screen recomposes whenever that flow emits. Tapping a poster routes by the
 * item's tipo: series go to onAbrirSerie and everything else to onAbrirFilme, each receiving the
 * item id.
 */
package com.cylario.iptvplayer

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

@Composable
fun Modelo2Favoritos(
    onVoltar: () -> Unit,
    onAbrirFilme: (String) -> Unit,
    onAbrirSerie: (String) -> Unit,
) {
    val context = LocalContext.current
    // remember keeps one manager across recompositions, and it is built on the application context
    // rather than the Activity.
    val fav = remember { FavoritesManager(context.applicationContext) }
    // Until the flow's first emission the value is the empty initial list, so the empty state can
    // flash briefly before real favorites arrive.
    val lista = fav.favoritosFlow.collectAsState(initial = emptyList())

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(Color(0xFF0A0E1A), CorFundo)))
            .systemBarsPadding(),
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 14.dp),
        ) {
            Icon(
                Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Voltar",
                tint = CorTexto,
                modifier = Modifier
                    .size(24.dp)
                    .clickable(onClick = onVoltar),
            )
            Spacer(Modifier.width(14.dp))
            Text("Favoritos", color = CorTexto, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        }

        // An empty list shows a centered star and message in place of the grid.
        if (lista.value.isEmpty()) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Icon(
                        Icons.Filled.Star, contentDescription = null,
                        tint = CorTextoFraco.copy(alpha = .4f),
                        modifier = Modifier.size(56.dp),
                    )
                    Spacer(Modifier.height(12.dp))
                    Text("Você ainda não tem favoritos", color = CorTextoFraco, fontSize = 13.sp)
                }
            }
            // Leaves the Column lambda early, so the grid below is never composed when there are
            // no favorites.
            return@Column
        }

        LazyVerticalGrid(
            columns = GridCells.Adaptive(118.dp),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The key joins id and tipo name, so the same id saved as a film and as a series gets
            // distinct keys, such as "42SERIE". Each id and tipo pair must appear only once,
            // because the grid needs unique keys.
            items(lista.value, key = { it.id + it.tipo.name }) { item ->
                Column(modifier = Modifier.focoTv(10.dp, aoClicar = {
                    when (item.tipo) {
                        // Only SERIE goes to the series callback; every other tipo opens as a
                        // film.
                        TipoConteudo.SERIE -> onAbrirSerie(item.id)
                        else -> onAbrirFilme(item.id)
                    }
                })) {
                    // Clip comes before background so the card fill takes the rounded shape, and
                    // the border reuses the same 10dp shape. The 2:3 ratio makes a 150dp-wide cell
                    // 225dp tall.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .aspectRatio(2f / 3f)
                            .clip(RoundedCornerShape(10.dp))
                            .background(CorCard)
                            .border(1.dp, CorBorda, RoundedCornerShape(10.dp)),
                        contentAlignment = Alignment.Center,
                    ) {
                        // A null or blank cover URL shows the name inside the card instead of
                        // loading an image.
                        if (!item.capa.isNullOrBlank()) {
                            AsyncImage(
                                model = item.capa,
                                contentDescription = item.nome,
                                contentScale = ContentScale.Crop,
                                modifier = Modifier.fillMaxSize(),
                            )
                        } else {
                            Text(item.nome, color = CorTextoFraco, fontSize = 11.sp,
                                maxLines = 2, overflow = TextOverflow.Ellipsis,
                                modifier = Modifier.padding(8.dp))
                        }
                    }
                    Spacer(Modifier.height(6.dp))
                    // The title under the poster is cut to one line with an ellipsis, so every
                    // cell keeps the same height.
                    Text(item.nome, color = CorTexto, fontSize = 11.sp, maxLines = 1,
                        overflow = TextOverflow.Ellipsis)
                }
            }
        }
    }
}
