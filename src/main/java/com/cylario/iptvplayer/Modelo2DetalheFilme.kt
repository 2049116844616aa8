/*
 * Renders a movie detail screen from the state that a MovieDetailViewModel publishes. It collects
 * the state flow, asks the view model to load the given contentId, and shows only a spinner while
 * loading. Once loaded, it stacks a faded backdrop image under a scrolling column that holds the
 * back icon, the cover with its info column, the play and favorite buttons, a divider and the
 * synopsis. EstrelasNota, LinhaInfo and BotaoDetalhe are small helpers that the screen uses for
 * the rating stars, the label/value rows and the fixed-width buttons. Playback does not start
 * here: the play button builds a PedidoReproducao and hands it to onPedido, while favoriting is
 * sent back to the view model.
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
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import androidx.compose.runtime.LaunchedEffect

/**
 * Detalhe do filme: capa grande à esquerda, infos à direita (estrelas,
 * data de lançamento, duração, diretor, elenco) e a sinopse abaixo.
 */
@Composable
fun Modelo2DetalheFilme(
    contentId: String,
    onVoltar: () -> Unit,
    onPedido: (PedidoReproducao) -> Unit,
    viewModel: MovieDetailViewModel = viewModel(),
) {
    // Collection follows the lifecycle, so updates stop while the screen is not at least started,
    // and each new state value recomposes this whole screen.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Keyed on contentId, so loading runs once per movie and runs again only when the id changes,
    // not on every recomposition.
    LaunchedEffect(contentId) { viewModel.carregar(contentId) }

    // Box draws its children in declaration order, so the backdrop and its two gradients sit
    // underneath the scrolling Column declared after them.
    Box(modifier = Modifier.fillMaxSize().background(CorFundo)) {
        // While carregando is true, nothing else is composed, including the buttons, so onPedido
        // cannot fire with a half-loaded state.
        if (state.carregando) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = CorDestaque)
            }
        } else {
            // Both image URLs are read once into locals so the blank checks below and the later
            // uses see the same values within this composition.
            val fundo = state.fundo
            val capa = state.capa
            // Imagem de fundo (ou a capa) bem transparente preenchendo a tela.
            if (!fundo.isNullOrBlank() || !capa.isNullOrBlank()) {
                // The backdrop is preferred, and the cover is the fallback. For example, fundo =
                // "" with a non-blank capa shows capa. The enclosing if guarantees that at least
                // one of the two is non-blank.
                val imagemFundo = if (!fundo.isNullOrBlank()) fundo else state.capa
                // At 0.18 alpha the image is only a faint texture, and Crop fills the whole screen
                // by cutting off whatever overflows.
                AsyncImage(
                    model = imagemFundo,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize().alpha(0.18f),
                    contentScale = ContentScale.Crop,
                )
                // Gradientes horizontal e vertical que esmaecem a imagem
                // para a cor da página.
                Box(
                    modifier = Modifier.fillMaxSize().background(
                        Brush.horizontalGradient(
                            listOf(CorFundo, CorFundo.copy(alpha = 0.85f), Color.Transparent),
                        ),
                    ),
                )
                // This gradient runs from transparent at the top to opaque CorFundo at the bottom.
                // Combined with the horizontal one, which is opaque on the left, the image shows
                // mainly in the upper right and the synopsis area sits on plain background.
                Box(
                    modifier = Modifier.fillMaxSize().background(
                        Brush.verticalGradient(
                            listOf(Color.Transparent, CorFundo.copy(alpha = 0.9f), CorFundo),
                        ),
                    ),
                )
            }
            // Padding is applied after verticalScroll, so it belongs to the scrolled content and
            // moves with it. The scroll position is remembered across recompositions.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(24.dp),
            ) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = "Voltar",
                    modifier = Modifier.size(26.dp).clickable { onVoltar() },
                    tint = CorTexto,
                )

                Spacer(Modifier.height(16.dp))

                Row {
                    // Without a cover, neither the image nor its 28dp spacer is emitted, and the
                    // weighted info column takes the full row width.
                    if (!capa.isNullOrBlank()) {
                        AsyncImage(
                            model = capa,
                            contentDescription = state.nome,
                            modifier = Modifier
                                .width(200.dp)
                                .height(300.dp)
                                .clip(RoundedCornerShape(10.dp)),
                            contentScale = ContentScale.Crop,
                        )
                        Spacer(Modifier.width(28.dp))
                    }
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = state.nome,
                            color = CorTexto,
                            fontSize = 24.sp,
                            fontWeight = FontWeight.Bold,
                        )
                        Spacer(Modifier.height(10.dp))
                        // The rating is passed raw; EstrelasNota decides how many stars to light.
                        EstrelasNota(state.nota)
                        Spacer(Modifier.height(14.dp))
                        // These three rows are always shown, even when their value is blank,
                        // whereas the cast line below is dropped entirely when blank.
                        LinhaInfo("Data de Lançamento:", state.ano)
                        LinhaInfo("Duração:", state.duracao)
                        LinhaInfo("Diretor:", state.diretor)
                        if (state.elenco.isNotBlank()) {
                            Spacer(Modifier.height(4.dp))
                            Text(
                                text = "Elenco : ${state.elenco}",
                                color = CorTextoFraco,
                                fontSize = 13.sp,
                                lineHeight = 19.sp,
                            )
                        }
                    }
                }

                Spacer(Modifier.height(20.dp))

                Row {
                    // The request is assembled at click time from the current state, so it carries
                    // the latest saved position and stream fields. Its id comes from the contentId
                    // parameter rather than from the state.
                    BotaoDetalhe(
                        texto = "Reproduzir",
                        icone = Icons.Filled.PlayArrow,
                        largura = 190.dp,
                        aoClicar = {
                            onPedido(
                                PedidoReproducao(
                                    id = contentId,
                                    tipo = TipoConteudo.FILME,
                                    titulo = state.nome,
                                    capa = state.capa,
                                    extensao = state.extensao,
                                    streamId = state.streamId,
                                    posicaoInicialMs = state.posicaoSalvaMs,
                                ),
                            )
                        },
                    )
                    Spacer(Modifier.width(12.dp))
                    // Label, icon and color all follow state.favorito as published by the view
                    // model. Clicking only calls alternarFavorito, so the button changes once the
                    // new state arrives.
                    val textoFavorito =
                        if (state.favorito) "Favoritado" else "Adicionar aos fav"
                    val iconeFavorito =
                        if (state.favorito) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder
                    // The favorite highlight uses CorErro, the same color as the lit rating stars.
                    val corFavorito = if (state.favorito) CorErro else CorTexto
                    BotaoDetalhe(
                        texto = textoFavorito,
                        icone = iconeFavorito,
                        largura = 200.dp,
                        corIcone = corFavorito,
                        aoClicar = { viewModel.alternarFavorito(contentId) },
                    )
                }

                Spacer(Modifier.height(26.dp))
                // A 1dp-high filled Box serves as the horizontal divider between the actions and
                // the synopsis.
                Box(modifier = Modifier.fillMaxWidth().height(1.dp).background(CorBorda))
                Spacer(Modifier.height(18.dp))

                Text(
                    text = state.sinopse,
                    color = CorTextoFraco,
                    fontSize = 14.sp,
                    lineHeight = 22.sp,
                )
            }
        }
    }
}

/** Nota de 0 a 10 exibida como 10 estrelas; as primeiras (parte inteira da nota) em destaque. */
@Composable
fun EstrelasNota(nota: Float) {
    // toInt truncates and coerceIn clamps. For example, 7.9 gives 7 lit stars, 12.3 gives 10, and
    // -1 gives 0. Kotlin converts NaN to 0, so NaN lights no stars.
    val estrelas = nota.toInt().coerceIn(0, 10)
    Row {
        // Exactly ten icons are always drawn, and index i is lit only when i is below estrelas.
        for (i in 0 until 10) {
            Icon(
                imageVector = Icons.Filled.Star,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = if (i < estrelas) CorErro else CorTextoFraco.copy(alpha = 0.4f),
            )
        }
    }
}

/**
 * The leading 6dp Spacer is emitted straight into the caller's layout, where it adds the vertical
 * gap before each row in the info Column. ifBlank maps a whitespace-only value such as "  " to an
 * empty string, leaving just the label.
 */
@Composable
fun LinhaInfo(rotulo: String, valor: String) {
    Spacer(Modifier.height(6.dp))
    Row {
        Text(text = "$rotulo ", color = CorTextoFraco, fontSize = 13.sp)
        Text(text = valor.ifBlank { "" }, color = CorTexto, fontSize = 13.sp)
    }
}

/**
 * A fixed-width, 48dp-high button. Clip comes before background so the CorCard fill gets the 8dp
 * rounded corners, and the click is routed through focoTv together with that same 8dp value.
 */
@Composable
fun BotaoDetalhe(
    texto: String,
    icone: ImageVector,
    largura: Dp,
    corIcone: Color = CorTexto,
    aoClicar: () -> Unit,
) {
    Row(
        modifier = Modifier
            .width(largura)
            .height(48.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(CorCard)
            .focoTv(8.dp, aoClicar = { aoClicar() }),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only the icon color varies through corIcone; the label text is always CorTexto.
        Icon(imageVector = icone, contentDescription = null, modifier = Modifier.size(20.dp), tint = corIcone)
        Spacer(Modifier.width(10.dp))
        Text(text = texto, color = CorTexto, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
    }
}
