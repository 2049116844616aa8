/*
 * Supplies fixed Compose UI pieces for the settings screen: section headers for saved profiles and
 * servers, an empty-list message, a connection-test row, a loading spinner, two button labels and
 * a masked password. Most are typed as LazyItemScope extensions so they can be handed straight to
 * a lazy list item, while the RowScope ones fit row-content slots. Since they capture no
 * parameters or state, each renders the same text and styling wherever it is used.
 */
package com.cylario.iptvplayer

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Shared composable lambdas used by the settings screen.
internal object ConteudosAjustes {
    /**
     * Each lambda is built once and held in this object, so every caller gets the same instance.
     */
    internal val perfisSalvosTitulo: @Composable LazyItemScope.() -> Unit = {
        Text(
            "Perfis salvos",
            color = CorTexto,
            fontSize = 19.sp,
            fontWeight = FontWeight.ExtraBold
        )
        Text(
            "Cada acesso que você usar fica guardado aqui. Toque para trocar.",
            color = CorTextoFraco,
            fontSize = 11.sp
        )
        Spacer(Modifier.height(16.dp))
    }

    /**
     * Passes only a message to EstadoVazio, so the empty-state layout itself is defined in that
     * one function.
     */
    internal val perfisVazio: @Composable LazyItemScope.() -> Unit = {
        EstadoVazio("Nenhum perfil salvo ainda.")
    }

    /**
     * Only this header sets lineHeight, because its longer description is likely to wrap onto
     * several lines.
     */
    internal val servidoresTitulo: @Composable LazyItemScope.() -> Unit = {
        Text(
            "Servidores",
            color = CorTexto,
            fontSize = 19.sp,
            fontWeight = FontWeight.ExtraBold
        )
        Text(
            "Se a imagem travar, tente outro servidor. O aplicativo também troca sozinho quando detecta que um caiu.",
            color = CorTextoFraco,
            fontSize = 11.sp,
            lineHeight = 16.sp
        )
        Spacer(Modifier.height(16.dp))
    }

    /**
     * The Row centers its children vertically, so the 16 dp spinner lines up with the 11 sp label
     * beside it.
     */
    internal val testandoConexao: @Composable LazyItemScope.() -> Unit = {
        Row(verticalAlignment = Alignment.CenterVertically) {
            CircularProgressIndicator(
                modifier = Modifier.size(16.dp),
                color = CorDestaque,
                strokeWidth = 2.dp
            )
            Spacer(Modifier.width(10.dp))
            Text(
                "Testando conexão...",
                color = CorTextoFraco,
                fontSize = 11.sp
            )
        }
    }

    /**
     * The RowScope receiver matches row-content slots such as the Material3 Button content lambda,
     * so this can be passed in directly.
     */
    internal val textoEntrar: @Composable RowScope.() -> Unit = {
        Text("Entrar", color = Color(0xFF001018), fontWeight = FontWeight.Bold)
    }

    /**
     * Having no receiver, this fits any plain composable slot, and it always shows four fixed dots
     * instead of the stored password.
     */
    internal val pontosSenha: @Composable () -> Unit = {
        Text("••••", color = CorTextoFraco)
    }

    internal val textoSalvar: @Composable RowScope.() -> Unit = {
        Text("Salvar", color = Color(0xFF001018), fontSize = 12.sp)
    }

    /**
     * fillMaxWidth together with Center alignment keeps the 22 dp spinner horizontally centered
     * across the list, with 24 dp of padding on every side.
     */
    internal val carregando: @Composable LazyItemScope.() -> Unit = {
        Box(
            Modifier
                .fillMaxWidth()
                .padding(24.dp),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator(
                modifier = Modifier.size(22.dp),
                color = CorDestaque,
                strokeWidth = 2.dp
            )
        }
    }
}
