package com.cylario.iptvplayer

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Stateless composable lambdas reused by the series detail screen.
internal object ConteudosDetalheSerie {

    internal val textoVoltar: @Composable RowScope.() -> Unit = {
        Text("Voltar", color = CorTexto)
    }

    internal val episodiosVazio: @Composable LazyItemScope.() -> Unit = {
        EstadoVazio("Nenhum episódio encontrado nesta temporada.")
    }

    /**
     * A fixed 40dp gap placed as a list item, so it scrolls with the content instead of padding
     * the viewport.
     */
    internal val espacoFinal: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(40.dp))
    }

    /**
     * The background takes the same 12dp rounded shape, so the gradient keeps rounded corners, and
     * fillMaxSize stretches it across the whole row slot.
     */
    internal val conteudoContinuar: @Composable RowScope.() -> Unit = {
        Box(
            Modifier
                .fillMaxSize()
                .background(
                    Brush.horizontalGradient(listOf(CorDestaque, CorDestaque2)),
                    RoundedCornerShape(12.dp),
                ),
            contentAlignment = Alignment.Center,
        ) {
            // White rather than CorTexto, because this text sits on the CorDestaque to
            // CorDestaque2 gradient.
            Text(
                "Continuar de onde parei",
                color = Color.White,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }

    /**
     * No fill and CorTexto colour, unlike the gradient action, but the same 13sp size so the two
     * options match.
     */
    internal val textoComecarDoInicio: @Composable RowScope.() -> Unit = {
        Text("Começar do início", color = CorTexto, fontSize = 13.sp)
    }
}
