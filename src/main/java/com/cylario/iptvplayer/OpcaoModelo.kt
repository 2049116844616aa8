/*
 * Draws one tappable option row for a chooser, with a name and description on the left and a
 * circular selection marker on the right. The caller owns the selection: the row only reads
 * selecionado to pick its colors and reports taps through aoEscolher, so nothing changes here
 * until the caller passes a new value.
 */
package com.cylario.iptvplayer

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Selectable tile for one model option; the round marker is filled and checked when selected.
@Composable
internal fun OpcaoModelo(
    nome: String,
    descricao: String,
    selecionado: Boolean,
    aoEscolher: () -> Unit
) {
    // Clip comes before background so the fill follows the 14 dp rounded corners. Clickable comes
    // before padding so the whole tile, padding included, takes taps. The outline turns
    // CorDestaque when selected.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(CorSuperficie)
            .border(
                1.dp,
                if (selecionado) CorDestaque else CorBorda,
                RoundedCornerShape(14.dp)
            )
            .clickable(onClick = aoEscolher)
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The weight gives the text column all width left after the spacer and marker, so a long
        // description wraps instead of pushing the marker off the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = nome,
                color = CorTexto,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(Modifier.height(4.dp))
            Text(
                text = descricao,
                color = CorTextoFraco,
                fontSize = 11.sp,
                lineHeight = 16.sp
            )
        }
        Spacer(Modifier.width(12.dp))
        // RoundedCornerShape(50) means a 50 percent corner radius, which turns the 24 dp square
        // into a circle. Unselected it is a hollow 2 dp ring in CorTextoFraco; selected it is
        // filled and ringed in CorDestaque.
        Box(
            modifier = Modifier
                .size(24.dp)
                .clip(RoundedCornerShape(50))
                .background(if (selecionado) CorDestaque else Color.Transparent)
                .border(
                    2.dp,
                    if (selecionado) CorDestaque else CorTextoFraco,
                    RoundedCornerShape(50)
                ),
            contentAlignment = Alignment.Center
        ) {
            // The white check is drawn only when selected. With a null contentDescription,
            // accessibility services treat it as decoration.
            if (selecionado) {
                Icon(
                    Icons.Filled.Check,
                    contentDescription = null,
                    modifier = Modifier.size(15.dp),
                    tint = Color.White
                )
            }
        }
    }
}
