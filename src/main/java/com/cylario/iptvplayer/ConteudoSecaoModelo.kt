/*
 * Renders, as the body of a lazy list item, the settings block for picking the app's visual model
 * and for clearing content stored on the device. Each option row compares the observed state value
 * with one ModeloApp entry to decide its highlight, and on tap launches the matching setter in the
 * caller's coroutine scope. The cache row keeps two remembered flags, one for a clear in progress
 * and one for a finished clear, and passes the State objects to limparCacheModelo so that
 * coroutine can update the UI.
 */
package com.cylario.iptvplayer

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Content of the list item in SecaoModelo: the app model options, the storage section
// and the cache-clearing row.
@Composable
internal fun LazyItemScope.ConteudoSecaoModelo(
    scope: CoroutineScope,
    manager: ModeloManager,
    context: Context,
    state: State<ModeloApp>
) {
    Text(
        "Modelo do aplicativo",
        color = CorTexto,
        fontSize = 19.sp,
        fontWeight = FontWeight.ExtraBold
    )
    Text(
        "Escolha o visual do aplicativo. A escolha fica salva e vale para todas as próximas vezes que abrir.",
        color = CorTextoFraco,
        fontSize = 11.sp,
        lineHeight = 16.sp
    )
    Spacer(Modifier.height(18.dp))

    // Reading state.value here subscribes this composable to that State, so the highlight moves
    // whenever the stored model changes, with no local selection state.
    OpcaoModelo(
        nome = "Padrão",
        descricao = "Menu lateral, banners de novidades e vídeo em destaque.",
        selecionado = state.value == ModeloApp.PADRAO,
        aoEscolher = {
            scope.launch { definirModeloPadrao(manager) }
        }
    )
    Spacer(Modifier.height(12.dp))
    OpcaoModelo(
        nome = "Moderno",
        descricao = "Blocos grandes na tela inicial. Canais com prévia ao lado: um toque abre a prévia, outro toque abre em tela cheia.",
        selecionado = state.value == ModeloApp.MODERNO,
        aoEscolher = {
            scope.launch { definirModeloModerno(manager) }
        }
    )

    // ── Armazenamento ────────────────────────────────────────────
    Spacer(Modifier.height(28.dp))
    Text(
        "Armazenamento",
        color = CorTexto,
        fontSize = 19.sp,
        fontWeight = FontWeight.ExtraBold
    )
    Text(
        "Limpa a lista de canais, filmes e séries guardada no aparelho. Depois, atualize para baixar o conteúdo novo.",
        color = CorTextoFraco,
        fontSize = 11.sp,
        lineHeight = 16.sp
    )
    Spacer(Modifier.height(14.dp))
    // The MutableState objects are kept apart from the delegated vars because limparCacheModelo
    // receives the objects themselves and writes to them from the coroutine; a delegated var only
    // yields its current value.
    val limpando = remember { mutableStateOf(false) }
    var limpandoCache by limpando
    val limpou = remember { mutableStateOf(false) }
    var cacheLimpo by limpou
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(CorSuperficie)
            .border(1.dp, CorBorda, RoundedCornerShape(14.dp))
            .clickable(enabled = !limpandoCache) {
                // The flag is set before launching so the clickable becomes disabled on the next
                // recomposition and further taps cannot start overlapping clears; the row is
                // enabled again only if limparCacheModelo writes false back to limpando.
                limpandoCache = true
                scope.launch { limparCacheModelo(context, limpando, limpou) }
            }
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A null content description makes accessibility services skip the icon, leaving the label
        // beside it to describe the action.
        Icon(Icons.Filled.Delete, null, modifier = Modifier.size(22.dp), tint = CorErro)
        Spacer(Modifier.width(12.dp))
        // Weight 1f lets the text column take whatever width is left after the 22dp icon and the
        // 12dp spacer.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                if (limpandoCache) "Limpando..." else "Limpar cache do aplicativo",
                color = CorTexto,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
            // The success message shows only after limpou turns true, and nothing here sets it
            // back, so it stays for as long as this remembered state lives.
            if (cacheLimpo) {
                Text(
                    "Cache limpo! Toque em atualizar na tela inicial para baixar o conteúdo novo.",
                    color = Color(0xFF3DDC97),
                    fontSize = 11.sp,
                    lineHeight = 15.sp
                )
            }
        }
    }
}
