/*
 * Adds a focus highlight for remote-control navigation and a cached image loader. In focoTv and
 * destaqueFoco, a remembered MutableInteractionSource reports focus, which sets a 1.04 scale and a
 * 3dp rounded border in the given color. focoTv also sends clicks through that same source, with
 * no visual feedback on click. ImagemBannerCache builds a Coil request once per URL, with memory
 * and disk caching enabled.
 */
package com.cylario.iptvplayer

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.CachePolicy
import coil.request.ImageRequest

/**
 * Torna o elemento focável e clicável (sem indicação visual de clique).
 * Quando focado, aumenta levemente a escala e desenha um contorno
 * arredondado na cor [corFoco].
 */
fun Modifier.focoTv(
    raio: Dp = 12.dp,
    corFoco: Color = Color.White,
    aoClicar: () -> Unit,
): Modifier = composed {
    // Created inside composed, so each element using the modifier gets its own source, and it
    // survives recomposition.
    val interacao = remember { MutableInteractionSource() }
    // Focus changes update this state, which recomposes and switches scale, border width and color
    // together.
    val focado by interacao.collectIsFocusedAsState()
    // Scale only changes the drawn size, not the layout size. A 100dp card is drawn about 104dp
    // wide when focused, so neighbours do not move.
    scale(if (focado) 1.04f else 1.0f)
        .border(
            width = if (focado) 3.dp else 0.dp,
            color = if (focado) corFoco else Color.Transparent,
            shape = RoundedCornerShape(raio),
        )
        .focusable(interactionSource = interacao)
        .clickable(
            interactionSource = interacao,
            indication = null,
            onClick = { aoClicar() },
        )
}

/**
 * Versão sem clique: torna o elemento focável e só adiciona a escala e o
 * contorno quando focado.
 */
@Composable
fun Modifier.destaqueFoco(
    raio: Dp = 12.dp,
    corFoco: Color = Color.White,
): Modifier {
    // There is no composed wrapper here, so remember is tied to the calling composable and this
    // must run during composition.
    val interacao = remember { MutableInteractionSource() }
    val focado by interacao.collectIsFocusedAsState()
    return scale(if (focado) 1.04f else 1.0f)
        .border(
            width = if (focado) 3.dp else 0.dp,
            color = if (focado) corFoco else Color.Transparent,
            shape = RoundedCornerShape(raio),
        )
        .focusable(interactionSource = interacao)
}

/**
 * Imagem carregada pelo Coil com cache em disco e em memória habilitados.
 */
@Composable
fun ImagemBannerCache(
    url: String,
    descricao: String?,
    modifier: Modifier = Modifier,
    escala: ContentScale = ContentScale.Crop,
) {
    val contexto = LocalContext.current
    // Keyed on url only, so the request is rebuilt when the URL changes and reused across other
    // recompositions.
    val pedido = remember(url) {
        ImageRequest.Builder(contexto)
            .data(url)
            .diskCachePolicy(CachePolicy.ENABLED)
            .memoryCachePolicy(CachePolicy.ENABLED)
            .networkCachePolicy(CachePolicy.READ_ONLY)
            .build()
    }
    AsyncImage(
        model = pedido,
        contentDescription = descricao,
        contentScale = escala,
        modifier = modifier,
    )
}
