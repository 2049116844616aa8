/*
 * Shows one series from the state of SeriesDetailViewModel and turns its episodes into playback
 * requests. The screen asks the view model to load by seriesId, collects its state and draws one
 * of three things: a spinner, an error with a back button, or a lazy list with the header, the
 * season chips and the episodes of the chosen season. The continue and start-over buttons run
 * suspend helpers in the screen's coroutine scope. iniciarAssistir builds the queue of the whole
 * series with filaDaSerieInteira and montarPedido. It stores the queue and the chosen index in
 * FilaReproducao, can mark earlier episodes as watched, and only then hands the request, with its
 * saved position, to onTocar.
 */
package com.cylario.iptvplayer

import androidx.compose.foundation.background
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
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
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
 * Detalhe de uma série (modelo clássico): capa, sinopse, favoritar, continuar/recomeçar,
 * temporadas em ordem numérica e os episódios da temporada escolhida.
 */
@Composable
fun SeriesDetailScreen(
    seriesId: String,
    onVoltar: () -> Unit,
    onPedido: (PedidoReproducao) -> Unit,
    viewModel: SeriesDetailViewModel = viewModel(),
) {
    // The State holder in estado, not the snapshot in state, is what the season, episode and
    // continue helpers receive, so reading it when they run gives the value current at that
    // moment.
    val estado = viewModel.state.collectAsStateWithLifecycle()
    val state = estado.value
    // The scope belongs to this composition, so coroutines started by the buttons are cancelled
    // when the screen leaves composition.
    val escopo = rememberCoroutineScope()
    val favoritosSerie = viewModel.favoritos
    // Runs again each time the screen comes back (e.g. from the player), so the marks are fresh.
    LaunchedEffect(seriesId) { viewModel.carregar(seriesId) }

    Box(Modifier.fillMaxSize().background(CorFundo)) {
        // Loading is checked before the error, so a stale erro stays hidden while a new load is
        // running.
        if (state.carregando) {
            CircularProgressIndicator(Modifier.align(Alignment.Center), color = CorDestaque)
        } else if (state.erro != null) {
            Column(
                Modifier.fillMaxSize().padding(32.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(state.erro ?: "", color = CorErro, fontSize = 14.sp)
                Spacer(Modifier.height(16.dp))
                Button(
                    onClick = onVoltar,
                    colors = ButtonDefaults.buttonColors(containerColor = CorCard),
                    content = ConteudosDetalheSerie.textoVoltar,
                )
            }
        } else {
            LazyColumn(Modifier.fillMaxSize()) {
                item {
                    Box(Modifier.fillMaxWidth().height(200.dp)) {
                        // The elvis only replaces null. A blank but non-null fundo is kept, fails
                        // the blank check, and leaves only the gradient, even when capa is set.
                        val imagemFundo = state.fundo ?: state.capa
                        if (!imagemFundo.isNullOrBlank()) {
                            AsyncImage(
                                model = imagemFundo, contentDescription = null,
                                modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop,
                            )
                        }
                        // Drawn after the image inside the Box, so it lies on top and fades the
                        // picture into CorFundo at the bottom edge.
                        Box(Modifier.fillMaxSize().background(
                            Brush.verticalGradient(listOf(Color.Black.copy(alpha = 0.35f), CorFundo.copy(alpha = 0.8f), CorFundo))
                        ))
                        // Last child of the Box, so it sits above the gradient and takes the
                        // click.
                        Icon(
                            Icons.AutoMirrored.Filled.ArrowBack, "Voltar",
                            modifier = Modifier.padding(14.dp).size(26.dp).clickable(onClick = onVoltar),
                            tint = Color.White,
                        )
                    }
                }
                item {
                    Column(Modifier.padding(horizontal = 18.dp)) {
                        Row(verticalAlignment = Alignment.Top) {
                            // The spacer is inside the same check, so no gap is left when there is
                            // no cover.
                            if (!state.capa.isNullOrBlank()) {
                                AsyncImage(
                                    model = state.capa, contentDescription = state.nome,
                                    modifier = Modifier.width(108.dp).height(160.dp)
                                        .clip(RoundedCornerShape(12.dp)).background(CorCard),
                                    contentScale = ContentScale.Crop,
                                )
                                Spacer(Modifier.width(14.dp))
                            }
                            // weight(1f) takes the width left over, which keeps the favourite
                            // button pinned to the end of the row.
                            Column(Modifier.weight(1f)) {
                                Text(state.nome, color = CorTexto, fontSize = 20.sp, fontWeight = FontWeight.Bold, lineHeight = 25.sp)
                                if (state.ano.isNotBlank()) Text(state.ano, color = CorTextoFraco, fontSize = 13.sp)
                                if (state.genero.isNotBlank()) Text(state.genero, color = CorDestaque, fontSize = 12.sp)
                            }
                            // The icon and its tint follow state.favorito. The click only asks the
                            // view model to toggle, and the new icon shows once the state is
                            // emitted again.
                            Button(
                                onClick = { viewModel.alternarFavorito(seriesId) },
                                shape = RoundedCornerShape(13.dp),
                                colors = ButtonDefaults.buttonColors(containerColor = CorCard),
                            ) {
                                Icon(
                                    if (state.favorito) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                                    "Favoritar",
                                    tint = if (state.favorito) CorErro else CorTexto,
                                )
                            }
                        }
                        // Só aparece quando algum episódio já foi visto ou está em andamento.
                        if (state.temContinuar) {
                            Spacer(Modifier.height(16.dp))
                            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                                // A coroutine is needed because the helper is a suspend call. It
                                // runs in escopo, so leaving the screen cancels it.
                                Button(
                                    onClick = {
                                        escopo.launch { iniciarAssistirComMarcacao(seriesId, viewModel, favoritosSerie, onPedido, estado) }
                                    },
                                    modifier = Modifier.weight(1f).height(46.dp),
                                    shape = RoundedCornerShape(12.dp),
                                    colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent),
                                    contentPadding = PaddingValues(0.dp),
                                    content = ConteudosDetalheSerie.conteudoContinuar,
                                )
                                // Same layout and weight as the continue button, so the two share
                                // the row evenly.
                                OutlinedButton(
                                    onClick = {
                                        escopo.launch { limparAssistidosEIniciar(favoritosSerie, viewModel, seriesId, onPedido, estado) }
                                    },
                                    modifier = Modifier.weight(1f).height(46.dp),
                                    shape = RoundedCornerShape(12.dp),
                                    content = ConteudosDetalheSerie.textoComecarDoInicio,
                                )
                            }
                        }
                        Spacer(Modifier.height(12.dp))
                        TituloSecao("Sinopse")
                        // The synopsis heading and text are always shown, even when sinopse is
                        // empty. Only the cast section is conditional.
                        Text(state.sinopse, color = CorTextoFraco, fontSize = 13.sp, lineHeight = 20.sp)
                        if (state.elenco.isNotBlank()) {
                            Spacer(Modifier.height(12.dp)); TituloSecao("Elenco")
                            Text(state.elenco, color = CorTextoFraco, fontSize = 13.sp, lineHeight = 20.sp)
                        }
                        TituloSecao("Temporadas")
                    }
                }
                item {
                    val temporadas = state.temporadas
                    // The content lambda is built once per composition of this item and reused for
                    // every season index.
                    val conteudo = SeasonItemContent(temporadas, viewModel, estado)
                    LazyRow(
                        contentPadding = PaddingValues(horizontal = 18.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // The item count comes from the same temporadas list that the content
                        // lambda indexes, so every index is valid.
                        items(temporadas.size, contentType = SeasonItemContentType(SeasonItemNullContentType, temporadas)) { i ->
                            conteudo(this, i)
                        }
                    }
                    Spacer(Modifier.height(12.dp))
                }
                val episodios = state.episodiosDaTemporada
                // With no episodes for the selected season, one placeholder item takes the place
                // of the whole list.
                if (episodios.isEmpty()) {
                    item(content = ConteudosDetalheSerie.episodiosVazio)
                } else {
                    val conteudo = EpisodeListItemContent(episodios, estado, seriesId, escopo, favoritosSerie, viewModel, onPedido)
                    // The content type is worked out per index from the episode at that position
                    // in episodios.
                    items(episodios.size, contentType = { i -> EpisodioItemTipoNulo(episodios[i]) }) { i ->
                        conteudo(this, i)
                    }
                }
                // A trailing item, so the last episode row is not flush with the bottom of the
                // list.
                item(content = ConteudosDetalheSerie.espacoFinal)
            }
        }
    }
}

/** Uma linha da lista de episódios: número, título, duração e a marca de assistido. */
@Composable
fun LinhaEpisodio(ep: Episode, assistido: Boolean, onClique: () -> Unit) {
    // Modifier order matters here. The outer padding is applied before clip and background, so the
    // gap between cards stays transparent. clickable comes after the clip, so the ripple is
    // rounded. The inner padding comes last, so the whole card, padding included, takes the click.
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 18.dp, vertical = 5.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(CorCard)
            .clickable(onClick = onClique)
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // RoundedCornerShape(50) is 50 percent of each side, which turns the 34 dp box into a
        // circle.
        Box(
            Modifier.size(34.dp).clip(RoundedCornerShape(50)).background(if (assistido) CorDestaque else CorSuperficie),
            contentAlignment = Alignment.Center,
        ) {
            // Only the watched state gets a description. The play icon has none, so accessibility
            // tools skip it.
            Icon(
                if (assistido) Icons.Filled.Check else Icons.Filled.PlayArrow,
                contentDescription = if (assistido) "Assistido" else null,
                tint = if (assistido) Color(0xFF001018) else CorTexto,
                modifier = Modifier.size(20.dp),
            )
        }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            // A null episodeNum still prints the label, as "Episódio " with no number after it.
            Text("Episódio ${ep.episodeNum ?: ""}", color = CorTextoFraco, fontSize = 11.sp)
            Text(
                ep.title ?: "Sem título", color = CorTexto, fontSize = 13.sp,
                maxLines = 2, overflow = TextOverflow.Ellipsis,
            )
            // The duration line is left out when the info block is missing or its duration is null
            // or blank.
            val duracao = ep.info?.duration
            if (!duracao.isNullOrBlank()) Text(duracao, color = CorTextoFraco, fontSize = 11.sp)
        }
    }
}

/** Pedido de reprodução de um episódio: o id do pedido é o do episódio. */
internal fun montarPedido(ep: Episode, nome: String, capa: String?, serieId: String, posicaoMs: Long): PedidoReproducao =
    PedidoReproducao(
        id = ep.id.orEmpty(),
        tipo = TipoConteudo.SERIE,
        titulo = ep.title ?: nome,
        capa = capa,
        extensao = ep.containerExtension ?: "mp4",
        episodioId = ep.id,
        posicaoInicialMs = posicaoMs,
        serieId = serieId.toIntOrNull(),
        temporada = ep.season,
        episodio = ep.episodeNum,
    )

/** A série inteira em ordem (temporadas em ordem numérica, episódios na ordem do servidor). */
internal fun filaDaSerieInteira(estado: DetalheSerieState, serieId: String): List<PedidoReproducao> =
    estado.temporadas
        .flatMap { estado.episodios[it].orEmpty() }
        .map { montarPedido(it, estado.nome, estado.capa, serieId, 0L) }

/**
 * Continua a série: toca o episódio em andamento, ou o seguinte ao último assistido (o primeiro
 * quando nada foi visto), com a série inteira na fila. Marcações e progresso são lidos agora do
 * [favoritosSerie], pois quem chama pode tê-los acabado de limpar. Com [marcarAssistidos], os
 * episódios anteriores ao escolhido ficam marcados como assistidos.
 */
internal suspend fun iniciarAssistir(
    estado: DetalheSerieState,
    serieId: String,
    viewModel: SeriesDetailViewModel,
    favoritosSerie: FavoritesManager,
    onTocar: (PedidoReproducao) -> Unit,
    marcarAssistidos: Boolean,
) {
    // Every request in the queue starts at position 0. When there are no seasons or episodes, the
    // function returns before touching FilaReproducao or calling onTocar.
    val fila = filaDaSerieInteira(estado, serieId)
    if (fila.isEmpty()) return
    val assistidos = favoritosSerie.idsAssistidos()
    val progressos = favoritosSerie.progressosSalvos()
    // Finds the latest episode in queue order that is watched or has saved progress. Example with
    // 5 episodes: if only the third is watched, ultimo is 2.
    val ultimo = fila.indexOfLast { it.episodioId in assistidos || it.episodioId in progressos }
    // Example with 5 episodes: nothing seen gives 0. ultimo 2 and watched gives 3. ultimo 4 and
    // watched gives 4, because coerceAtMost replays the last episode instead of going past the
    // end. ultimo 2 with progress only gives 2. When an episode is both watched and in progress,
    // watched wins and playback moves on.
    val indice = when {
        ultimo < 0 -> 0
        fila[ultimo].episodioId in assistidos -> (ultimo + 1).coerceAtMost(fila.lastIndex)
        else -> ultimo
    }
    // The queue and index are stored before onTocar is called, so whatever onTocar starts already
    // finds them in place.
    FilaReproducao.fila = fila
    FilaReproducao.indiceNaFila = indice
    if (marcarAssistidos) {
        // Takes every episode before the chosen one. With indice 0 the set is empty and nothing is
        // written. Episodes without an id are dropped by mapNotNull.
        val anteriores = fila.take(indice).mapNotNull { it.episodioId }.toSet()
        if (anteriores.isNotEmpty()) {
            favoritosSerie.marcarAssistidos(anteriores)
            // Called after the write, so the marks on the screen include the episodes just marked.
            viewModel.atualizarAssistidos()
        }
    }
    val pedido = fila[indice]
    // Resumes from the saved position of the chosen episode, or from 0 when it has none. Example:
    // a saved position of 120000 starts playback two minutes in.
    onTocar(pedido.copy(posicaoInicialMs = progressos[pedido.episodioId] ?: 0L))
}
