/*
 * Builds the model-2 series detail screen and decides where "Assistir/Continuar" starts playback.
 * Screen state comes from SeriesDetailViewModel's state flow, and carregar(seriesId) loads it. The
 * play button launches IniciarAssistirSerieAction on the screen's coroutine scope. Season chips
 * and episode cards are drawn by helper classes that index into the season and episode lists.
 * iniciarAssistirM2 reads watched marks and saved progress, picks a start index, writes the whole
 * series into the shared FilaReproducao queue and only then calls onTocar.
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
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import kotlinx.coroutines.launch

/**
 * Detalhe da série (modelo 2): capa e infos, assistir/continuar, favoritar, as temporadas e os
 * episódios da temporada escolhida.
 */
@Composable
fun Modelo2DetalheSerie(
    seriesId: String,
    onVoltar: () -> Unit,
    onPedido: (PedidoReproducao) -> Unit,
    viewModel: SeriesDetailViewModel = viewModel(),
) {
    // The State itself, not just the value, is handed to the play action and the item helpers.
    // They read estado.value when they run, so a click acts on current state rather than on this
    // composition's snapshot.
    val estado = viewModel.state.collectAsStateWithLifecycle()
    val s = estado.value
    // Coroutines started from this scope are cancelled when the screen leaves composition.
    val escopo = rememberCoroutineScope()
    val favoritos = viewModel.favoritos
    // Runs again each time the screen comes back (e.g. from the player), so the marks are fresh.
    LaunchedEffect(seriesId) { viewModel.carregar(seriesId) }

    Box(modifier = Modifier.fillMaxSize().background(CorFundo)) {
        // While loading, the spinner replaces the whole screen, including the back arrow.
        if (s.carregando) {
            CircularProgressIndicator(Modifier.align(Alignment.Center), color = CorDestaque)
        } else LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(24.dp)) {
            // The header, buttons and season row form one list item. Episodes follow as separate
            // items, so long seasons stay lazy.
            item {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = "Voltar",
                    modifier = Modifier.size(26.dp).clickable { onVoltar() },
                    tint = CorTexto,
                )
                Spacer(Modifier.height(16.dp))
                Row {
                    // A missing or blank cover also skips its spacer, so the info column starts at
                    // the left edge.
                    if (!s.capa.isNullOrBlank()) {
                        AsyncImage(
                            model = s.capa,
                            contentDescription = s.nome,
                            modifier = Modifier.width(160.dp).height(240.dp).clip(RoundedCornerShape(10.dp)),
                            contentScale = ContentScale.Crop,
                        )
                        Spacer(Modifier.width(24.dp))
                    }
                    Column(modifier = Modifier.weight(1f)) {
                        Text(text = s.nome, color = CorTexto, fontSize = 24.sp, fontWeight = FontWeight.Bold)
                        LinhaInfo("Ano:", s.ano)
                        LinhaInfo("Gênero:", s.genero)
                        // Ano and Gênero always show, while Elenco shows only when not blank.
                        if (s.elenco.isNotBlank()) LinhaInfo("Elenco:", s.elenco)
                        Spacer(Modifier.height(16.dp))
                        Row {
                            // Plays the episode in progress, or the one after the last watched.
                            BotaoDetalhe(
                                texto = if (s.temContinuar) "Continuar" else "Assistir",
                                icone = Icons.Filled.PlayArrow,
                                largura = 190.dp,
                                aoClicar = {
                                    escopo.launch(block = IniciarAssistirSerieAction(seriesId, favoritos, onPedido, estado))
                                },
                            )
                            Spacer(Modifier.width(12.dp))
                            // Toggling goes through the view model. The filled icon in CorErro
                            // marks a favorited series.
                            BotaoDetalhe(
                                texto = if (s.favorito) "Favoritado" else "Adicionar aos fav",
                                icone = if (s.favorito) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                                largura = 200.dp,
                                corIcone = if (s.favorito) CorErro else CorTexto,
                                aoClicar = { viewModel.alternarFavorito(seriesId) },
                            )
                        }
                    }
                }
                Spacer(Modifier.height(18.dp))
                Text(text = s.sinopse, color = CorTextoFraco, fontSize = 14.sp, lineHeight = 22.sp)
                Spacer(Modifier.height(18.dp))
                // Seasons are keyed by their own value, so each season value must be distinct
                // within the list for LazyRow keys to stay unique.
                val temporadas = s.temporadas
                val temporada = TemporadaItemConteudo(temporadas, viewModel, estado)
                LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    items(
                        temporadas.size,
                        key = TemporadaItemKeyPorIndice({ it }, temporadas),
                        contentType = TemporadaItemTipoPorIndice(TemporadaItemTipoNulo, temporadas),
                    ) { i -> temporada.invoke(this, i) }
                }
                Spacer(Modifier.height(14.dp))
            }
            // Episodes are keyed by id, with a null id treated as empty text. Ids within the
            // chosen season must therefore be distinct, as lazy lists reject repeated keys.
            val episodios = s.episodiosDaTemporada
            val episodio = EpisodioItemConteudo(episodios, estado, seriesId, escopo, favoritos, viewModel, onPedido)
            items(
                episodios.size,
                key = EpisodioItemKeyPorIndice({ it.id.orEmpty() }, episodios),
                contentType = EpisodioItemTipoPorIndice(EpisodioItemTipoNulo, episodios),
            ) { i -> episodio.invoke(this, i) }
        }
    }
}

/** Cartão de um episódio: imagem, número e título, duração, sinopse e a marca de assistido. */
@Composable
fun CartaoEpisodio(ep: Episode, assistido: Boolean, aoClicar: () -> Unit) {
    // The border colour shows the watched state. Focus and click handling come from focoTv with
    // the same 10dp corner, and the inner padding comes last so it sits inside the border.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 5.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(CorCard)
            .border(1.dp, if (assistido) CorDestaque else CorBorda, RoundedCornerShape(10.dp))
            .focoTv(10.dp, aoClicar = aoClicar)
            .padding(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier.width(128.dp).height(72.dp).clip(RoundedCornerShape(8.dp)).background(CorSuperficie),
            contentAlignment = Alignment.Center,
        ) {
            // The thumbnail loads only for a non-blank image URL. The play icon is declared after
            // it, so it is always drawn on top, even without an image.
            val imagem = ep.info?.movieImage
            if (!imagem.isNullOrBlank()) {
                AsyncImage(model = imagem, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            }
            Icon(Icons.Filled.PlayArrow, contentDescription = null, tint = Color.White, modifier = Modifier.size(26.dp))
        }
        Spacer(Modifier.width(14.dp))
        Column(modifier = Modifier.weight(1f)) {
            // A missing number leaves just ". " before the title, and a missing title reads "Sem
            // título". For example, episode 3 with no title shows "3. Sem título".
            Text(
                "${ep.episodeNum ?: ""}. ${ep.title ?: "Sem título"}",
                color = CorTexto, fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
                maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
            // Duration and plot lines appear only when not blank, and the plot is cut at two
            // lines.
            val duracao = ep.info?.duration
            if (!duracao.isNullOrBlank()) Text(duracao, color = CorTextoFraco, fontSize = 11.sp)
            val sinopse = ep.info?.plot
            if (!sinopse.isNullOrBlank()) {
                Text(sinopse, color = CorTextoFraco, fontSize = 12.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
            }
        }
        // Watched episodes get a trailing check mark, which matches the highlighted border.
        if (assistido) {
            Spacer(Modifier.width(10.dp))
            Icon(Icons.Filled.Check, contentDescription = "Assistido", tint = CorDestaque, modifier = Modifier.size(22.dp))
        }
    }
}

/**
 * "Assistir"/"Continuar": toca o episódio em andamento, ou o seguinte ao último assistido (o
 * primeiro quando nada foi visto), com a série inteira na fila. Marcações e progresso são lidos
 * agora do [favoritos]; nada é marcado aqui.
 */
internal suspend fun iniciarAssistirM2(
    estado: DetalheSerieState,
    serieId: String,
    favoritos: FavoritesManager,
    onTocar: (PedidoReproducao) -> Unit,
) {
    // An empty series queue plays nothing and leaves FilaReproducao untouched.
    val fila = filaDaSerieInteira(estado, serieId)
    if (fila.isEmpty()) return
    // Marks and progress are read from storage at click time rather than taken from the screen
    // state.
    val assistidos = favoritos.idsAssistidos()
    val progressos = favoritos.progressosSalvos()
    // This finds the last position, in series order, whose episode is either watched or has saved
    // progress.
    val ultimo = fila.indexOfLast { it.episodioId in assistidos || it.episodioId in progressos }
    // Take a queue of 5 where ep1 and ep2 are watched and ep3 has progress: ultimo is 2 and
    // resumes ep3. With only ep1 and ep2 watched, ultimo is 1 and the next index is 2. If the
    // final episode is watched, the coercion keeps index 4. If nothing is marked, playback starts
    // at 0. When an episode is both watched and has progress, the watched check wins.
    val indice = when {
        ultimo < 0 -> 0
        fila[ultimo].episodioId in assistidos -> (ultimo + 1).coerceAtMost(fila.lastIndex)
        else -> ultimo
    }
    // The queue and index are written before onTocar, so the player's temProximo and proximo
    // already see the whole series from this position.
    FilaReproducao.fila = fila
    FilaReproducao.indiceNaFila = indice
    val pedido = fila[indice]
    // The request is copied with the saved position in milliseconds, or 0 to start from the
    // beginning. The entry stored in the queue keeps its own posicaoInicialMs.
    onTocar(pedido.copy(posicaoInicialMs = progressos[pedido.episodioId] ?: 0L))
}
