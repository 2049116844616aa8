/*
 * Renders one row of a lazy server list. The row's index is compared with state.servidorAtual to
 * find the current server, which gets a CorDestaque border and icon, the text "Conectado", a
 * trailing check icon and no click. Other rows can be tapped unless state.trocandoServidor is set,
 * and a tap passes the index to viewModel.trocarServidor. The items, state and viewModel are fixed
 * when the instance is built, so a changed state shows only through a new instance.
 */
package com.cylario.iptvplayer

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Um servidor na lista, com realce quando é o atual
 */
class ServidorItemContent(private val items: List<String>, private val state: AjustesUiState, private val viewModel: AjustesViewModel) {

    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {

        val servidor = items[index]
        // Both values are zero-based: index 0 with servidorAtual 0 marks the first row, labelled
        // "Servidor 1".
        val atual    = index == state.servidorAtual

        // Clip comes before background so the fill takes the rounded shape. The 16.dp padding
        // follows clickable, so taps on the padding count too. Keying remember on viewModel and
        // index keeps the same lambda across recompositions.
        Row(modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 10.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(CorSuperficie)
            .border(1.dp, if (atual) CorDestaque else CorBorda, RoundedCornerShape(14.dp))
            .clickable(enabled = !state.trocandoServidor && !atual, onClick = remember(viewModel, index) { { viewModel.trocarServidor(index) } })
            .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            Icon(Icons.Filled.Dns, null, tint = if (atual) CorDestaque else CorTextoFraco, modifier = Modifier.size(20.dp))
            Spacer(Modifier.width(13.dp))
            // Weight 1f gives the text the leftover width, pushing the check icon to the end.
            Column(modifier = Modifier.weight(1f)) {
                Text("Servidor ${index + 1}", color = CorTexto, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                Text(if (atual) "Conectado" else "Toque para usar", color = if (atual) CorDestaque else CorTextoFraco, fontSize = 10.sp)
            }
            if (atual) Icon(Icons.Filled.CheckCircle, null, tint = CorDestaque, modifier = Modifier.size(20.dp))
        }
    }
}
