/*
 * Shows a full-screen loading view while a PreCarregador preloads data, then hands control back
 * through onPronto. The preload runs once in a LaunchedEffect and reports a progress fraction and
 * a status message through a callback. Those values are stored in Compose state, so the status
 * text, the progress bar and the percentage redraw as they change. The bar and the percentage both
 * read an animated copy of the progress, so they move smoothly between reported values.
 */
package com.cylario.iptvplayer

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

/**
 * The forcar flag is passed unchanged to carregar, and a blank logoUrl switches the logo to the
 * bundled drawable.
 */
@Composable
fun TelaCarregamento(forcar: Boolean, nomeApp: String, logoUrl: String, onPronto: () -> Unit) {
    val ctx = LocalContext.current
    // The loader is kept across recompositions and is built from the application context rather
    // than the composition's context.
    val carregador = remember { PreCarregador(ctx.applicationContext) }

    var progresso by remember { mutableFloatStateOf(0f) }
    var mensagem by remember { mutableStateOf("Preparando...") }
    // This value trails progresso through an animation, so when onPronto fires the bar and
    // percentage may not yet show the final value.
    val progressoAnimado by animateFloatAsState(targetValue = progresso, label = "progresso")

    // Runs the preload once, reporting progress and status text as it goes
    LaunchedEffect(Unit) {
        // Each callback writes Compose state, which schedules a recomposition of the message, bar
        // and percentage.
        carregador.carregar(forcar) { p, m ->
            progresso = p
            mensagem = m
        }
        // Reached only after carregar returns normally; if it throws or the effect is cancelled,
        // onPronto is never called.
        onPronto()
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(Color(0xFF0A0E1A), Color(0xFF0D1220), Color(0xFF090C16)))),
        contentAlignment = Alignment.Center
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
            if (logoUrl.isNotBlank()) {
                AsyncImage(
                    model = logoUrl,
                    contentDescription = null,
                    modifier = Modifier.size(90.dp).clip(RoundedCornerShape(20.dp))
                )
            } else {
                Image(
                    painter = painterResource(R.drawable.logo),
                    contentDescription = "Logo",
                    modifier = Modifier.size(90.dp).clip(RoundedCornerShape(20.dp))
                )
            }
            Spacer(Modifier.height(24.dp))
            Text(nomeApp, color = CorTexto, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold)
            Spacer(Modifier.height(8.dp))
            Text(mensagem, color = CorTextoFraco, fontSize = 13.sp)
            Spacer(Modifier.height(28.dp))
            Box(
                modifier = Modifier
                    .width(280.dp).height(6.dp)
                    .clip(RoundedCornerShape(3.dp)).background(CorCard),
                contentAlignment = Alignment.TopStart
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxHeight()
                        .fillMaxWidth(progressoAnimado)
                        .clip(RoundedCornerShape(3.dp))
                        .background(Brush.horizontalGradient(listOf(CorDestaque, CorDestaque2)))
                )
            }
            Spacer(Modifier.height(10.dp))
            // The percentage is truncated, not rounded, so 0.999 shows as 99%.
            Text("${(progressoAnimado * 100).toInt()}%", color = CorTextoFraco, fontSize = 11.sp)
        }
    }
}
