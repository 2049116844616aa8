/*
 * Draws three Compose pieces: a titled banner carousel, a horizontal row of selectable square
 * tiles, and a play/stop row for a link saved in a topic. The carousel keeps its position in
 * remembered state. A LaunchedEffect keyed on the banner count advances that position, and each
 * recomposition reads it to pick the banner, the click target and the highlighted dot. The tile
 * row and the player row hold no state of their own. Selection, playing and availability arrive as
 * parameters and every tap goes back through a callback, so the caller must change those values
 * for a highlight or button to change.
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
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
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
import coil.compose.AsyncImage
import kotlinx.coroutines.delay

// Banner carousel that auto-advances every five seconds and shows the
// current banner with page indicators.
@Composable
internal fun CarrosselBanner(
    titulo: String,
    banners: List<BannerApp>,
    aoAbrir: (BannerApp) -> Unit,
    modifier: Modifier = Modifier
) {
    // The index is not reset when the list changes. If the list shrinks from 5 to 3 while indice
    // is 4, the effect restarts and its next tick gives (4 + 1) % 3 = 2.
    var indice by remember { mutableStateOf(0) }
    // auto-scroll 5s
    LaunchedEffect(banners.size) {
        // With zero or one banner there is nothing to rotate. Returning here also keeps the modulo
        // below from ever dividing by zero.
        if (banners.size <= 1) return@LaunchedEffect
        // The loop ends only when the effect is cancelled, which happens when banners.size changes
        // or the carousel leaves the composition.
        while (true) {
            // delay suspends without blocking the UI thread. A cancellation that arrives during
            // the wait stops the loop before indice changes.
            delay(5000)
            // Wraps back to the first banner. With 3 banners the sequence is 0 → 1 → 2 → 0.
            indice = (indice + 1) % banners.size
        }
    }
    // Returns without drawing anything when the list is empty or when indice points past the end
    // of a list that has shrunk.
    val app = banners.getOrNull(indice) ?: return

    // A header row on top, then the image card that takes the rest of the space the caller's
    // modifier allows.
    Column(modifier = modifier) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A thin 3 by 15dp accent bar with a top-to-bottom gradient between the two accent
            // colours.
            Box(
                modifier = Modifier
                    .width(3.dp)
                    .height(15.dp)
                    .clip(RoundedCornerShape(2.dp))
                    .background(Brush.verticalGradient(listOf(CorDestaque, CorDestaque2)))
            )
            Spacer(Modifier.width(8.dp))
            Text(titulo, color = CorTexto, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.width(8.dp))
            // The count badge: clip before background rounds the tinted pill, and padding after
            // background keeps the tint under the text's inset.
            Box(
                modifier = Modifier.clip(RoundedCornerShape(20.dp))
                    .background(CorDestaque.copy(alpha = 0.15f))
                    .padding(horizontal = 8.dp, vertical = 2.dp)
            ) {
                // The badge shows the total number of banners, not the current position.
                Text("${banners.size}", color = CorDestaque, fontSize = 10.sp, fontWeight = FontWeight.Bold)
            }
        }
        Spacer(Modifier.height(10.dp))
        // The whole card is one click target that passes aoAbrir the banner drawn in this
        // composition.
        Box(
            modifier = Modifier.fillMaxSize()
                .clip(RoundedCornerShape(14.dp))
                .background(CorSuperficie)
                .border(1.dp, CorBorda, RoundedCornerShape(14.dp))
                .clickable { aoAbrir(app) }
        ) {
            // The image is declared first, so the dot row declared after it is drawn on top of it.
            ImagemBannerCache(url = app.url, descricao = app.titulo, modifier = Modifier.fillMaxSize())
            // indicadores (dots)
            if (banners.size > 1) {
                // Anchored to the bottom centre of the image card, with an 8dp inset.
                Row(
                    modifier = Modifier.align(Alignment.BottomCenter).padding(8.dp),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // One dot per banner. The current dot is larger (7dp against 5dp) and in the
                    // accent colour, and the others are translucent white. With 4 banners and
                    // indice 2, the third dot is highlighted.
                    repeat(banners.size) { index ->
                        Box(
                            modifier = Modifier
                                .size(if (index == indice) 7.dp else 5.dp)
                                .clip(RoundedCornerShape(50))
                                .background(
                                    if (index == indice) CorDestaque
                                    else Color.White.copy(alpha = 0.4f)
                                )
                        )
                    }
                }
            }
        }
    }
}

/**
 * Horizontal row of fixed 140dp square tiles. A tile is highlighted when its id equals
 * selecionado.
 */
@Composable
private fun GradeIcones(avatares: List<AvatarApp>, selecionado: String, aoSelecionar: (AvatarApp) -> Unit, mostrarAdicionar: Boolean = false, aoAdicionar: () -> Unit = {}) {
    // 10dp between tiles, plus 4dp at both ends of the row and 8dp above and below it.
    LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp), contentPadding = PaddingValues(horizontal = 4.dp, vertical = 8.dp)) {
        // The optional "add" tile always comes before the avatars.
        if (mostrarAdicionar) item {
            // The same 140dp rounded tile as the avatars but with a neutral 1dp border. Tapping it
            // calls aoAdicionar and does not touch the selection.
            Column(modifier = Modifier.width(140.dp).height(140.dp).clip(RoundedCornerShape(16.dp)).background(CorSuperficie).border(1.dp, CorBorda, RoundedCornerShape(16.dp)).clickable { aoAdicionar() }, horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
                // A circular badge with a faint accent fill and border, holding the plus sign.
                Box(modifier = Modifier.size(54.dp).clip(RoundedCornerShape(50)).background(CorDestaque.copy(alpha = 0.12f)).border(1.dp, CorDestaque.copy(alpha = 0.3f), RoundedCornerShape(50)), contentAlignment = Alignment.Center) { Text("+", color = CorDestaque, fontSize = 28.sp, fontWeight = FontWeight.Bold) }
                Spacer(modifier = Modifier.height(8.dp)); Text("Novo tópico", color = CorTexto, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            }
        }
        // Each avatar becomes one tile. Selection is worked out per tile by comparing ids, so any
        // avatar whose id equals selecionado is highlighted.
        items(avatares) { avatar ->
            val s = selecionado == avatar.id
            // Selected tiles get a tinted fill and an accent border. Every avatar tile uses a
            // 1.5dp border, against 1dp on the add tile.
            Column(modifier = Modifier.width(140.dp).height(140.dp).clip(RoundedCornerShape(16.dp)).background(if (s) CorDestaque.copy(alpha = 0.15f) else CorSuperficie).border(1.5.dp, if (s) CorDestaque else CorBorda, RoundedCornerShape(16.dp)).clickable { aoSelecionar(avatar) }, horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
                // ContentScale.Fit keeps the whole image inside the 70dp box, and the circular
                // clip then trims it to a circle.
                AsyncImage(model = avatar.icone, contentDescription = avatar.titulo, modifier = Modifier.size(70.dp).clip(RoundedCornerShape(50)), contentScale = ContentScale.Fit)
                Spacer(modifier = Modifier.height(6.dp))
                // No maxLines is set, so a long title wraps within the fixed 140dp tile.
                Text(avatar.titulo, color = if (s) CorDestaque else CorTexto, fontSize = 11.sp, fontWeight = if (s) FontWeight.Bold else FontWeight.SemiBold, modifier = Modifier.padding(horizontal = 8.dp))
            }
        }
    }
}

// ── Player de áudio do tópico salvo ──────────────────────────

@Composable
private fun PainelPlayerTopico(
    isTocando: Boolean,
    podeTocar: Boolean,
    aoTocar: () -> Unit,
    aoAbrirLink: () -> Unit
) {
    // The border switches to the accent colour while audio is playing.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(CorSuperficie)
            .border(1.dp, if (isTocando) CorDestaque else CorBorda, RoundedCornerShape(10.dp))
            .padding(horizontal = 14.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Botão play/stop
        val corPlay = when {
            // Playing is checked first, so the full accent colour wins over the dimmed "can play"
            // colour.
            isTocando -> CorDestaque
            // The dimmed accent means a link is available but nothing is playing.
            podeTocar -> CorDestaque.copy(alpha = 0.7f)
            else -> CorBorda
        }
        // The button stays clickable while playing, so stop works even when podeTocar is false. It
        // is disabled only when both flags are false.
        Box(
            modifier = Modifier
                .size(32.dp)
                .clip(CircleShape)
                .background(corPlay)
                .clickable(enabled = podeTocar || isTocando) { aoTocar() },
            contentAlignment = Alignment.Center
        ) {
            // The glyph and its colour follow the same two flags as the click: stop while playing,
            // play otherwise, and faint text when disabled.
            Text(
                if (isTocando) "⏹" else "▶",
                fontSize = 12.sp,
                color = if (podeTocar || isTocando) Color.White else CorTextoFraco
            )
        }

        Spacer(Modifier.width(10.dp))

        // Status
        Column(Modifier.weight(1f)) {
            // While playing, the status text ignores podeTocar.
            if (isTocando) {
                Text("Ouvindo agora", color = CorDestaque, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                Text("Toque para parar", color = CorTextoFraco, fontSize = 10.sp)
            } else {
                Text(
                    "Link salvo no tópico",
                    color = if (podeTocar) CorTexto else CorTextoFraco,
                    fontSize = 11.sp, fontWeight = FontWeight.SemiBold
                )
                // Kept to one ellipsized line so the row height stays fixed.
                Text(
                    if (podeTocar) "Toque ▶ para ouvir in-app" else "Nenhum link configurado",
                    color = CorTextoFraco, fontSize = 10.sp, maxLines = 1, overflow = TextOverflow.Ellipsis
                )
            }
        }

        // Abrir link externo (atalho)
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(6.dp))
                .background(CorCard)
                .border(1.dp, CorBorda, RoundedCornerShape(6.dp))
                .clickable { aoAbrirLink() }
                .padding(horizontal = 10.dp, vertical = 6.dp)
        ) {
            // The external-link shortcut is always clickable, whatever isTocando or podeTocar
            // hold.
            Text("↗ Abrir", color = CorTextoFraco, fontSize = 10.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}
