/*
 * Defines two clickable Compose tiles: a small round icon button and a large gradient block
 * showing an icon above a title. Both pass clicks to a lambda the caller supplies. The large block
 * also keeps its own focus flag in remembered state and uses it to draw a thicker, fully white
 * border, so focus navigation shows which block is selected.
 */
package com.cylario.iptvplayer

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun IconeTopo(icone: ImageVector, aoClicar: () -> Unit) {
    // The clip comes before clickable, so the ripple and hit area follow the shape.
    // RoundedCornerShape(50) means 50 percent, which turns the 36dp square into a circle.
    Box(
        modifier = Modifier
            .padding(start = 8.dp)
            .size(36.dp)
            .clip(RoundedCornerShape(50))
            .clickable { aoClicar() },
        contentAlignment = Alignment.Center
    ) {
        Icon(
            imageVector = icone,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = CorTexto
        )
    }
}

/**
 * Brush.linearGradient needs at least two entries in cores.
 */
@Composable
internal fun BlocoGrande(
    titulo: String,
    icone: ImageVector,
    cores: List<Color>,
    modifier: Modifier = Modifier,
    aoClicar: () -> Unit
) {
    // The flag belongs to each block instance and starts false again whenever the block re-enters
    // composition.
    var focado by remember { mutableStateOf(false) }

    // The caller's modifier comes first, so its size and padding sit outside the clip.
    // onFocusChanged is placed before focusable so that it sees this node's focus, and clip comes
    // before background so the gradient follows the rounded corners.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(16.dp))
            .background(Brush.linearGradient(cores))
            // Thicker, opaque border while the block has focus
            .border(
                width = if (focado) 3.dp else 1.dp,
                color = if (focado) Color.White else Color.White.copy(alpha = 0.12f),
                shape = RoundedCornerShape(16.dp)
            )
            .onFocusChanged { focado = it.isFocused }
            .focusable()
            .clickable { aoClicar() },
        contentAlignment = Alignment.Center
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Icon(
                imageVector = icone,
                contentDescription = null,
                modifier = Modifier.size(52.dp),
                tint = Color.White
            )
            Spacer(modifier = Modifier.height(10.dp))
            Text(
                text = titulo,
                color = Color.White,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
