/*
 * Builds the focus-aware cards and small layout pieces used to list content: poster cards, channel
 * cards, resume cards with a progress bar, section headers and an empty-state message. Each card
 * remembers one MutableInteractionSource that is passed to both its focusable and its clickable.
 * The card reads its focus flag from that source, and the flag drives a scale animation, the
 * border width and colour, and the title colour. Images are loaded through Coil's AsyncImage, and
 * a drawn fallback appears when the URL is null or blank. The only state kept here is remembered
 * focus and animation state: callers supply the data and react through the callbacks.
 */
package com.cylario.iptvplayer

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest

/**
 * Componentes reutilizáveis da interface:
 *  - CardPoster:  capa 2:3 + título + nota + ❤
 *  - TituloSecao: cabeçalho de seção com faixa decorativa
 */

private val CorPlaceholder = Color(0xFF1A2130)
/**
 * Declared internal rather than private, so other files in the same module can use it; here it
 * only tints the star in the rating chip.
 */
internal val CorEstrela = Color(0xFFFFC107)

/**
 * A 2:3 poster card with the title below it. With the default width of 104.dp, the cover is 156.dp
 * tall. The rating chip appears only for a positive nota, and the heart button appears only when
 * aoFavoritar is given.
 */
@Composable
fun CardPoster(
    nome: String,
    capa: String?,
    nota: Float = 0f,
    favorito: Boolean = false,
    aoClicar: () -> Unit,
    aoFavoritar: (() -> Unit)? = null,
    modifier: Modifier = Modifier.width(104.dp),
) {
    // Remembered so the same source survives recomposition. A fresh instance each time would drop
    // the focus interactions already emitted, and the focus flag would reset.
    val interaction = remember { MutableInteractionSource() }
    // Recomposes the card whenever focus enters or leaves. This one flag selects the scale, the
    // border and the title colour below.
    val focado by interaction.collectIsFocusedAsState()
    // Animates between 1.0 and 1.09 over 160 ms. A 104.dp cover is drawn about 113.4.dp wide when
    // focused.
    val escala by animateFloatAsState(if (focado) 1.09f else 1.0f, tween(160), label = "escalaPoster")

    // The same interaction source goes to focusable and clickable, so the focus that
    // collectIsFocusedAsState observes belongs to this card. indication = null removes the click
    // ripple, which leaves the scale and border as the only visual feedback.
    Column(
        modifier =
            modifier
                .focusable(interactionSource = interaction)
                .clickable(interactionSource = interaction, indication = null, onClick = aoClicar),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Capa 2:3
        Box(
            modifier =
                Modifier.fillMaxWidth()
                    .aspectRatio(2f / 3f)
                    .scale(escala)
                    .clip(RoundedCornerShape(11.dp))
                    .background(CorPlaceholder)
                    .border(
                        if (focado) 2.dp else 1.dp,
                        if (focado) CorDestaque else Color.White.copy(alpha = 0.06f),
                        RoundedCornerShape(11.dp),
                    ),
            contentAlignment = Alignment.TopStart,
        ) {
            // Null, empty and whitespace-only URLs all take the icon fallback instead of starting
            // an image load.
            if (!capa.isNullOrBlank()) {
                // Read inside the branch, because the request builder needs a Context only when
                // there is a URL to load.
                val contexto = LocalContext.current
                // crossfade(220) fades the loaded image in over 220 ms rather than swapping it in
                // at once.
                val request =
                    ImageRequest.Builder(contexto).data(capa).crossfade(220).build()
                // Crop fills the 2:3 box completely and trims any overflow, so covers with other
                // proportions still leave no empty bands.
                AsyncImage(
                    model = request,
                    contentDescription = nome,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            } else {
                // Fallback centred in the cover. It is purely decorative, so it carries no content
                // description.
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Icon(
                        Icons.Filled.PlayArrow,
                        null,
                        modifier = Modifier.size(38.dp),
                        tint = CorTextoFraco.copy(alpha = 0.4f),
                    )
                }
            }

            // Sombra inferior em gradiente
            Box(
                Modifier.fillMaxWidth()
                    .fillMaxHeight(0.35f)
                    .align(Alignment.BottomCenter)
                    .background(
                        Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.8f))),
                    ),
            )

            // Chip de nota (canto inferior esquerdo)
            if (nota > 0f) {
                // Box children are drawn in declaration order, so the chip sits above the image
                // and above the bottom gradient that keeps it readable. The check skips zero (the
                // default), negative values and NaN.
                Row(
                    modifier =
                        Modifier.align(Alignment.BottomStart)
                            .padding(5.dp)
                            .clip(RoundedCornerShape(6.dp))
                            .background(Color.Black.copy(alpha = 0.65f))
                            .padding(horizontal = 5.dp, vertical = 2.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // No content description; the number next to the star carries the information.
                    Icon(
                        Icons.Filled.Star,
                        null,
                        modifier = Modifier.size(11.dp),
                        tint = CorEstrela,
                    )
                    // Small gap between the star and the number.
                    Spacer(Modifier.width(3.dp))
                    // Formats with one decimal using the default locale. For example, 8.46 becomes
                    // "8.5", and under a locale that uses a decimal comma it becomes "8,5".
                    Text(
                        String.format("%.1f", nota),
                        color = Color.White,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }

            // Botão favoritar (canto superior direito)
            if (aoFavoritar != null) {
                // The heart has its own clickable with its own callback, separate from the card's
                // aoClicar. Without a handler the button is not drawn at all.
                Box(
                    modifier =
                        Modifier.align(Alignment.TopEnd)
                            .padding(4.dp)
                            .size(23.dp)
                            .clip(RoundedCornerShape(7.dp))
                            .background(Color.Black.copy(alpha = 0.55f))
                            .clickable(onClick = aoFavoritar),
                    contentAlignment = Alignment.Center,
                ) {
                    // The filled heart with the CorErro tint marks a favourite; otherwise a white
                    // outline is shown.
                    Icon(
                        if (favorito) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                        contentDescription = "Favoritar",
                        modifier = Modifier.size(15.dp),
                        tint = if (favorito) CorErro else Color.White,
                    )
                }
            }
        }

        // Gap between the cover and the title.
        Spacer(Modifier.height(6.dp))
        // minLines and maxLines are both 2, so every title block has the same height and cards in
        // a row line up. A longer name ends in an ellipsis after the second line.
        Text(
            nome,
            color = if (focado) CorDestaque else CorTexto,
            fontSize = 10.sp,
            fontWeight = FontWeight.Medium,
            lineHeight = 13.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            minLines = 2,
        )
    }
}

/**
 * Card de canal com logo (proporção 16:10).
 */
@Composable
fun CardCanal(
    nome: String,
    logo: String?,
    favorito: Boolean = false,
    aoClicar: () -> Unit,
    aoFavoritar: (() -> Unit)? = null,
    modifier: Modifier = Modifier.width(104.dp),
) {
    // Same focus wiring as in CardPoster, with its own remembered source for each channel card.
    val interaction = remember { MutableInteractionSource() }
    // The focus flag drives the scale, the border and the title colour of this card.
    val focado by interaction.collectIsFocusedAsState()
    // Same 1.09 focus scale and 160 ms timing as the poster card.
    val escala by animateFloatAsState(if (focado) 1.09f else 1.0f, tween(160), label = "escalaCanal")

    // Centred horizontally, so the title below lines up under the logo.
    Column(
        modifier =
            modifier
                .focusable(interactionSource = interaction)
                .clickable(interactionSource = interaction, indication = null, onClick = aoClicar),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A 16:10 box at the default 104.dp width is 65.dp tall. The gradient background shows
        // around logos that do not fill the box.
        Box(
            modifier =
                Modifier.fillMaxWidth()
                    .aspectRatio(16f / 10f)
                    .scale(escala)
                    .clip(RoundedCornerShape(14.dp))
                    .background(Brush.verticalGradient(listOf(Color(0xFF1C2433), CorFundo2)))
                    .border(
                        if (focado) 2.dp else 1.dp,
                        if (focado) CorDestaque else Color.White.copy(alpha = 0.06f),
                        RoundedCornerShape(14.dp),
                    ),
            contentAlignment = Alignment.Center,
        ) {
            // Null or blank logos take the TV icon fallback.
            if (!logo.isNullOrBlank()) {
                // Context for the request builder, taken only when a logo URL exists.
                val contexto = LocalContext.current
                // Same 220 ms crossfade as the poster cover.
                val request =
                    ImageRequest.Builder(contexto).data(logo).crossfade(220).build()
                // Fit with 9.dp padding keeps the whole logo visible inside the box, unlike the
                // cropped posters.
                AsyncImage(
                    model = request,
                    contentDescription = nome,
                    modifier = Modifier.fillMaxSize().padding(9.dp),
                    contentScale = ContentScale.Fit,
                )
            } else {
                // Fallback icon, decorative and without a content description.
                Icon(
                    Icons.Filled.LiveTv,
                    null,
                    modifier = Modifier.size(30.dp),
                    tint = CorTextoFraco.copy(alpha = 0.5f),
                )
            }

            // Tag "AO VIVO" discreta (canto superior esquerdo)
            Box(
                modifier =
                    Modifier.align(Alignment.TopStart)
                        .padding(4.dp)
                        .clip(RoundedCornerShape(5.dp))
                        .background(CorErro.copy(alpha = 0.92f))
                        .padding(horizontal = 4.dp, vertical = 1.dp),
            ) {
                // Shown on every channel card, whatever the data passed in.
                Text("AO VIVO", color = Color.White, fontSize = 7.sp, fontWeight = FontWeight.Bold)
            }

            // The heart button appears only when a favourite handler is given.
            if (aoFavoritar != null) {
                // Slightly larger than the poster's heart button (26.dp against 23.dp), with more
                // inset.
                Box(
                    modifier =
                        Modifier.align(Alignment.TopEnd)
                            .padding(6.dp)
                            .size(26.dp)
                            .clip(RoundedCornerShape(8.dp))
                            .background(Color.Black.copy(alpha = 0.5f))
                            .clickable(onClick = aoFavoritar),
                    contentAlignment = Alignment.Center,
                ) {
                    // Same favourite icon and tint rule as the poster card, at 14.dp.
                    Icon(
                        if (favorito) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                        contentDescription = "Favoritar",
                        modifier = Modifier.size(14.dp),
                        tint = if (favorito) CorErro else Color.White,
                    )
                }
            }
        }

        // Gap between the logo box and the title.
        Spacer(Modifier.height(6.dp))
        // Two fixed lines, as on the poster card, but centred under the logo.
        Text(
            nome,
            color = if (focado) CorDestaque else CorTexto,
            fontSize = 10.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
            lineHeight = 13.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            minLines = 2,
        )
    }
}

/**
 * Cartão de "Continuar assistindo": thumbnail 16:9 com play central,
 * botão remover e barra de progresso.
 */
@Composable
fun CardContinuar(
    item: ItemEmAndamento,
    aoClicar: () -> Unit,
    aoRemover: () -> Unit,
    modifier: Modifier = Modifier.width(190.dp),
) {
    // Same focus wiring as the other cards.
    val interaction = remember { MutableInteractionSource() }
    // The focus flag drives the scale, the border and the title colour.
    val focado by interaction.collectIsFocusedAsState()
    // A smaller focus scale (1.05) than the other cards, since this card is wider. At 190.dp it
    // grows to about 199.5.dp.
    val escala by animateFloatAsState(if (focado) 1.05f else 1.0f, tween(160), label = "escalaContinuar")

    // At the default 190.dp width, the 16:9 thumbnail is about 106.9.dp tall.
    Column(
        modifier =
            modifier
                .focusable(interactionSource = interaction)
                .clickable(interactionSource = interaction, indication = null, onClick = aoClicar),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Thumbnail 16:9 com play central + barra de progresso embaixo
        Box(
            modifier =
                Modifier.fillMaxWidth()
                    .aspectRatio(16f / 9f)
                    .scale(escala)
                    .clip(RoundedCornerShape(14.dp))
                    .background(CorPlaceholder)
                    .border(
                        if (focado) 2.dp else 1.dp,
                        if (focado) CorDestaque else Color.White.copy(alpha = 0.06f),
                        RoundedCornerShape(14.dp),
                    ),
            contentAlignment = Alignment.TopStart,
        ) {
            // Passes the URL string straight to AsyncImage, with no crossfade. A blank capa leaves
            // only the placeholder background under the veil.
            if (!item.capa.isNullOrBlank()) {
                // Crop fills the whole 16:9 thumbnail, trimming any overflow.
                AsyncImage(
                    model = item.capa,
                    contentDescription = item.nome,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            }
            // véu + play
            Box(
                Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.40f)),
                contentAlignment = Alignment.Center,
            ) {
                // RoundedCornerShape(50) is 50 percent of the size, so the 40.dp box becomes a
                // circle.
                Box(
                    Modifier.size(40.dp).clip(RoundedCornerShape(50)).background(CorDestaque.copy(alpha = 0.9f)),
                    contentAlignment = Alignment.Center,
                ) {
                    // The play icon is decorative; the whole card is the click target.
                    Icon(Icons.Filled.PlayArrow, null, modifier = Modifier.size(24.dp), tint = Color(0xFF001018))
                }
            }
            // botão remover (canto superior direito)
            Box(
                modifier =
                    Modifier.align(Alignment.TopEnd)
                        .padding(6.dp)
                        .size(24.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .background(Color.Black.copy(alpha = 0.55f))
                        .clickable(onClick = aoRemover),
                contentAlignment = Alignment.Center,
            ) {
                // The remove button calls aoRemover through its own clickable, not the card's
                // aoClicar.
                Text("✕", color = Color.White, fontSize = 11.sp)
            }

            // Declared last, so the bar is drawn over the veil along the bottom edge. The value is
            // read through a lambda, so progress changes are picked up when the bar is drawn.
            LinearProgressIndicator(
                progress = { item.progresso },
                modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth().height(4.dp),
                color = CorDestaque,
                trackColor = Color.White.copy(alpha = 0.22f),
            )
        }

        // Gap between the thumbnail and the text lines.
        Spacer(Modifier.height(8.dp))
        // Held to a single line here, unlike the two-line titles on the other cards.
        Text(
            item.nome,
            color = if (focado) CorDestaque else CorTexto,
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        // toInt truncates toward zero, so a progresso of 0.456 shows "45% assistido".
        Text(
            "${(item.progresso * 100).toInt()}% assistido",
            color = CorTextoFraco,
            fontSize = 10.sp,
        )
    }
}

/** Cabeçalho de seção: faixa decorativa + título em negrito. */
@Composable
fun TituloSecao(
    texto: String,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier comes first and the fixed 12.dp vertical padding is applied inside it.
    Row(
        modifier = modifier.padding(top = 12.dp, bottom = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A thin vertical accent bar filled with a gradient from CorDestaque to CorDestaque2.
        Box(
            Modifier.width(3.dp)
                .height(18.dp)
                .clip(RoundedCornerShape(2.dp))
                .background(Brush.verticalGradient(listOf(CorDestaque, CorDestaque2))),
        )
        // Space between the accent bar and the title.
        Spacer(Modifier.width(9.dp))
        // A single bold title line with no line limit set.
        Text(
            texto,
            color = CorTexto,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

/** Mensagem centralizada para estado vazio. */
@Composable
fun EstadoVazio(
    mensagem: String,
    modifier: Modifier = Modifier,
) {
    // Fills all the space it is given and keeps the text 36.dp away from every edge.
    Box(
        modifier = modifier.fillMaxSize().padding(36.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Centred text, with a line height that leaves room for messages that wrap.
        Text(
            mensagem,
            color = CorTextoFraco,
            fontSize = 13.sp,
            textAlign = TextAlign.Center,
            lineHeight = 20.sp,
        )
    }
}
