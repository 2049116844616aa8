/*
 * Draws a rounded tile filled with a linear gradient of the given colors, with one line of bold
 * white title centered in it. Focus is tracked locally to highlight the border, and clicks go
 * straight to the caller's callback.
 */
package com.cylario.iptvplayer

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// The gradient tile composable BlocoSoNome, which draws a bordered, focusable,
// clickable box holding a single bold title.
@Composable
internal fun BlocoSoNome(
    titulo: String,
    cores: List<Color>,
    modifier: Modifier = Modifier,
    aoClicar: () -> Unit
) {
    // Remembered per tile and written only by onFocusChanged below. It switches the border between
    // 3dp solid white when focused and 1dp white at 12% alpha otherwise.
    var focado by remember { mutableStateOf(false) }
    // Modifier order matters here. The caller's modifier comes first, and clip precedes background
    // so the gradient stays inside the 16dp corners. onFocusChanged sits before focusable so it
    // observes that node's focus.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(16.dp))
            .background(Brush.linearGradient(cores))
            .border(
                width = if (focado) 3.dp else 1.dp,
                color = if (focado) Color.White else Color.White.copy(0.12f),
                shape = RoundedCornerShape(16.dp)
            )
            .onFocusChanged { focado = it.isFocused }
            .focusable()
            .clickable(onClick = aoClicar),
        contentAlignment = Alignment.Center
    ) {
        // maxLines = 1 keeps long titles from wrapping onto a second line.
        Text(
            titulo,
            color = Color.White,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1
        )
    }
}
