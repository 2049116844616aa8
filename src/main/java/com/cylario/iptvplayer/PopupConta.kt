/*
 * Provides a focus-aware gradient tile and an account dialog. The tile keeps its own focus flag
 * and uses it to style its border, so it responds to D-pad or keyboard focus as well as taps. The
 * dialog reads the user name and server from the current session. It starts with a loading text
 * for the expiry, fetches the account info once, and puts the formatted date or a dash into a
 * state object that PopupContaConteudo displays.
 */
package com.cylario.iptvplayer

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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
import androidx.compose.ui.window.Dialog

@Composable
internal fun BlocoSoNomeIcone(
    titulo: String,
    icone: ImageVector,
    cores: List<Color>,
    modifier: Modifier = Modifier,
    aoClicar: () -> Unit
) {
    // Remembered across recompositions; it only drives the border width and colour below.
    val focado = remember { mutableStateOf(false) }
    // onFocusChanged sits before focusable, so it sees that node's focus. A focused tile gets a
    // 3dp solid white border, and an unfocused one gets a 1dp white border at 10% alpha.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(14.dp))
            .background(Brush.linearGradient(cores))
            .border(
                width = if (focado.value) 3.dp else 1.dp,
                color = if (focado.value) Color.White else Color.White.copy(alpha = 0.10f),
                shape = RoundedCornerShape(14.dp)
            )
            .onFocusChanged { focado.value = it.isFocused }
            .focusable()
            .clickable { aoClicar() }
            .padding(horizontal = 14.dp),
        contentAlignment = Alignment.Center
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Icon(
                imageVector = icone,
                contentDescription = null,
                modifier = Modifier.size(26.dp),
                tint = Color.White
            )
            Spacer(modifier = Modifier.height(6.dp))
            Text(
                text = titulo,
                color = Color.White,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1
            )
        }
    }
}

@Composable
internal fun PopupConta(onFechar: () -> Unit) {
    val sessao = AppSession.current
    // If there is no session, each missing field shows a dash instead of being empty.
    val username = sessao?.username ?: "—"
    val serverUrl = sessao?.serverUrl ?: "—"
    // The whole MutableState is passed down, so the content recomposes when the effect below
    // writes to it.
    val validade = remember { mutableStateOf("Carregando...") }

    // The Unit key runs the fetch once per entry into composition. The coroutine is cancelled if
    // the dialog leaves first.
    LaunchedEffect(Unit) {
        val repository = AppSession.repository
        if (repository == null) {
            validade.value = "—"
            return@LaunchedEffect
        }

        // fold unwraps the Result: on success, expDate goes through formatarVenc, and on any
        // failure the text falls back to a dash.
        repository.getAccountInfo().fold(
            onSuccess = { value -> validade.value = formatarVenc(value.expDate) },
            onFailure = { validade.value = "—" }
        )
    }

    // A back press or outside tap calls onFechar, the same callback the content uses to close.
    Dialog(onDismissRequest = onFechar) {
        PopupContaConteudo(
            usuario = username,
            servidor = serverUrl,
            aoFechar = onFechar,
            validade = validade
        )
    }
}
