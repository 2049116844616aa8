/*
 * Renders a movie's details screen from the state that MovieDetailViewModel exposes, and asks that
 * view model to load the movie whenever contentId changes. The screen shows exactly one of three
 * branches: a spinner while loading, an error with a back button, or the scrollable details.
 * Inside the details are a hero image, a poster, metadata, play and favorite buttons, and text
 * sections. Playback is not started here: the play button builds a PedidoReproducao and hands it
 * to onPedido. Navigating back goes through onVoltar.
 */
package com.cylario.iptvplayer

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage

/**
 * Tela de detalhes de um filme: hero com backdrop, capa, sinopse, elenco e direção;
 * botões ASSISTIR e favoritar.
 */
@Composable
fun MovieDetailScreen(
    contentId: String,
    onVoltar: () -> Unit,
    onPedido: (PedidoReproducao) -> Unit,
    viewModel: MovieDetailViewModel = viewModel(),
) {
    // Each new state the view model emits recomposes the screen, and collection pauses while the
    // lifecycle is below STARTED.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Keyed on contentId, so carregar runs once per id and not on every recomposition; a new id
    // cancels the previous effect and loads again.
    LaunchedEffect(contentId) { viewModel.carregar(contentId) }

    Box(Modifier.fillMaxSize().background(CorFundo)) {
        // Loading is checked first, so a non-null erro stays hidden while carregando is true. The
        // details appear only when neither loading nor an error applies.
        if (state.carregando) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = CorDestaque)
            }
        } else if (state.erro != null) {
            Column(
                Modifier.fillMaxSize().padding(32.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // state is read through a delegate, so the compiler cannot smart-cast erro after
                // the null check; the elvis gives Text a non-null String.
                Text(state.erro ?: "", color = CorErro, fontSize = 14.sp)
                Spacer(Modifier.height(16.dp))
                Button(onClick = onVoltar, colors = ButtonDefaults.buttonColors(containerColor = CorCard)) {
                    Text("Voltar")
                }
            }
        } else {
            // The hero scrolls together with the text, and rememberScrollState keeps the scroll
            // offset across recompositions.
            Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
                // Hero com backdrop (ou capa) e gradiente.
                Box(Modifier.fillMaxWidth().height(230.dp)) {
                    // The elvis falls back only on null. With fundo null and capa "x", "x" is
                    // used; with fundo "" the result is blank and no image is drawn, even if capa
                    // is set.
                    val imagemFundo = state.fundo ?: state.capa
                    if (!imagemFundo.isNullOrBlank()) {
                        AsyncImage(
                            model = imagemFundo,
                            contentDescription = null,
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Crop,
                        )
                    }
                    // Children of a Box stack in order, so this gradient lies over the image. It
                    // runs from 35% black through 80% CorFundo to solid CorFundo, which blends the
                    // hero's bottom edge into the page background.
                    Box(Modifier.fillMaxSize().background(
                        Brush.verticalGradient(
                            listOf(Color.Black.copy(alpha = 0.35f), CorFundo.copy(alpha = 0.8f), CorFundo),
                        )
                    ))
                    // The icon is drawn last so it sits above the gradient and gets taps. Because
                    // clickable follows size, the tappable area is the 26dp icon, not the 14dp
                    // padding around it.
                    Icon(
                        Icons.AutoMirrored.Filled.ArrowBack, "Voltar",
                        modifier = Modifier.padding(14.dp).size(26.dp).clickable(onClick = onVoltar),
                        tint = Color.White,
                    )
                }

                Column(Modifier.padding(horizontal = 18.dp)) {
                    Row(verticalAlignment = Alignment.Top) {
                        // The spacer lives inside this check, so a missing poster leaves no
                        // leading gap.
                        if (!state.capa.isNullOrBlank()) {
                            AsyncImage(
                                model = state.capa, contentDescription = state.nome,
                                modifier = Modifier.width(108.dp).height(160.dp)
                                    .clip(RoundedCornerShape(12.dp)).background(CorCard),
                                contentScale = ContentScale.Crop,
                            )
                            Spacer(Modifier.width(14.dp))
                        }
                        // weight(1f) gives the text column whatever width the poster leaves, which
                        // is the full row when there is no poster.
                        Column(Modifier.weight(1f)) {
                            Text(state.nome, color = CorTexto, fontSize = 20.sp,
                                fontWeight = FontWeight.Bold, lineHeight = 25.sp)
                            Spacer(Modifier.height(8.dp))
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // A nota of zero or less hides the star and value together with
                                // their trailing gap.
                                if (state.nota > 0f) {
                                    Icon(Icons.Filled.Star, null, modifier = Modifier.size(15.dp), tint = CorEstrela)
                                    Spacer(Modifier.width(4.dp))
                                    // String.format uses the default locale, so 8.0f shows as
                                    // "8.0" or "8,0" depending on the device's decimal separator.
                                    Text(String.format("%.1f", state.nota), color = CorTexto, fontSize = 13.sp)
                                    Spacer(Modifier.width(12.dp))
                                }
                                // Each optional item carries its own trailing spacer, so absent
                                // items leave no gaps. duracao comes last and has no spacer after
                                // it.
                                if (state.ano.isNotBlank()) { Text(state.ano, color = CorTextoFraco, fontSize = 13.sp); Spacer(Modifier.width(12.dp)) }
                                if (state.duracao.isNotBlank()) Text(state.duracao, color = CorTextoFraco, fontSize = 13.sp)
                            }
                            if (state.genero.isNotBlank()) {
                                Spacer(Modifier.height(8.dp))
                                Text(state.genero, color = CorDestaque, fontSize = 12.sp)
                            }
                        }
                    }

                    Spacer(Modifier.height(20.dp))
                    // The request is built at click time from the current state, carrying
                    // contentId, FILME, the name, capa, extensao, streamId and posicaoSalvaMs as
                    // the start position.
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        // Retoma de onde parou se houver progresso salvo.
                        Button(
                            onClick = { onPedido(PedidoReproducao(contentId, TipoConteudo.FILME, state.nome, state.capa, state.extensao, streamId = state.streamId, posicaoInicialMs = state.posicaoSalvaMs)) },
                            modifier = Modifier.weight(1f).height(50.dp),
                            shape = RoundedCornerShape(13.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = CorDestaque),
                        ) {
                            Icon(Icons.Filled.PlayArrow, null, tint = Color(0xFF001018))
                            Spacer(Modifier.width(6.dp))
                            // The label follows the same posicaoSalvaMs sent in the request: any
                            // positive value shows CONTINUAR, while 0 shows ASSISTIR.
                            Text(if (state.posicaoSalvaMs > 0L) "CONTINUAR" else "ASSISTIR", color = Color(0xFF001018),
                                fontSize = 14.sp, fontWeight = FontWeight.Bold)
                        }
                        // This button has no weight, so it wraps its icon, and the play button
                        // takes the rest of the row minus the 10dp gap.
                        Button(
                            onClick = { viewModel.alternarFavorito(contentId) },
                            modifier = Modifier.height(50.dp),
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

                    Spacer(Modifier.height(24.dp))
                    // Sinopse is always shown, even when empty, whereas Elenco and Direção below
                    // appear only when non-blank.
                    TituloSecao("Sinopse")
                    Text(state.sinopse, color = CorTextoFraco, fontSize = 13.sp, lineHeight = 20.sp)

                    // The spacer sits inside the condition, so an absent section adds no vertical
                    // space.
                    if (state.elenco.isNotBlank()) { Spacer(Modifier.height(18.dp)); TituloSecao("Elenco"); Text(state.elenco, color = CorTextoFraco, fontSize = 13.sp, lineHeight = 20.sp) }
                    if (state.diretor.isNotBlank()) { Spacer(Modifier.height(18.dp)); TituloSecao("Direção"); Text(state.diretor, color = CorTextoFraco, fontSize = 13.sp) }
                    // The bottom spacer lets the last text scroll clear of the screen edge.
                    Spacer(Modifier.height(40.dp))
                }
            }
        }
    }
}
