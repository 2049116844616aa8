/*
 * Shows a two-pane settings screen: a fixed-width sidebar chooses a section, and the pane on the
 * right draws that section's composable. Screen state comes from AjustesViewModel, and the
 * selected section is a plain index held locally. Each section gets the same state snapshot and
 * the model, so edits go through the view model and come back as new state. A feedback message
 * from that state is laid over the bottom of the content pane until it is tapped.
 */
package com.cylario.iptvplayer

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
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
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

/**
 * onVoltar is used only by the sidebar's back row, while onSair and onLogout are passed on to the
 * profiles section alone.
 */
@Composable
fun SettingsScreen(
    onVoltar: () -> Unit,
    onSair: () -> Unit,
    onLogout: () -> Unit,
    model: AjustesViewModel = viewModel()
) {
    // Collection pauses while the lifecycle is below STARTED, and the screen redraws from the
    // latest state once it resumes.
    val estado by model.state.collectAsStateWithLifecycle()
    // Section index: 0 is profiles, 1 servers, 2 parental control and 3 app layout. It is held
    // with remember, so it goes back to 0 after a configuration change.
    var secao by remember { mutableStateOf(0) }

    Row(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.linearGradient(listOf(Color(0xFF080B12), CorFundo, Color(0xFF0D1220))))
            .systemBarsPadding(),
        verticalAlignment = Alignment.Top
    ) {
        // ---------- Menu lateral ----------
        Column(
            modifier = Modifier
                .width(190.dp)
                .fillMaxHeight()
                .background(Color(0xFF0A0E16))
                .padding(vertical = 14.dp)
        ) {
            // clickable comes before padding, so the whole padded row reacts to taps, not just the
            // icon and label.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onVoltar() }
                    .padding(horizontal = 16.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = "Voltar",
                    tint = CorTexto,
                    modifier = Modifier.size(20.dp)
                )
                Spacer(Modifier.width(10.dp))
                Text("Ajustes", color = CorTexto, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.height(14.dp))
            ItemSecao(Icons.Filled.Person, "Perfis", secao == 0) { secao = 0 }
            // The servers entry appears only with two or more servers, so with zero or one server
            // the sidebar lists three items.
            if (estado.servidores.size > 1) {
                ItemSecao(Icons.Filled.Dns, "Servidores", secao == 1) { secao = 1 }
            }
            ItemSecao(Icons.Filled.Lock, "Controle parental", secao == 2) { secao = 2 }
            ItemSecao(Icons.Filled.Dashboard, "Modelo do app", secao == 3) { secao = 3 }
        }

        // ---------- Conteúdo ----------
        Box(modifier = Modifier.weight(1f)) {
            // Any index other than 0, 1 or 2 falls to the app layout section.
            when (secao) {
                0 -> SecaoPerfis(estado, model, onSair, onLogout)
                1 -> SecaoServidores(estado, model)
                2 -> SecaoParental(estado, model)
                else -> SecaoModelo()
            }
            // Mensagens de feedback (toque descarta)
            estado.mensagem?.let { msg ->
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(18.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(CorSuperficie)
                        .border(1.dp, CorDestaque.copy(alpha = 0.4f), RoundedCornerShape(12.dp))
                        .clickable { model.limparMensagem() }
                        .padding(horizontal = 18.dp, vertical = 12.dp)
                ) {
                    // The enclosing box is declared after the section content, so it draws on top
                    // of it. Tapping anywhere on it calls limparMensagem, and the box disappears
                    // once mensagem is null.
                    Text(msg, color = CorTexto, fontSize = 12.sp)
                }
            }
        }
    }
}
