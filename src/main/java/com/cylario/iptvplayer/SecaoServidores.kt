package com.cylario.iptvplayer

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The servers of the remote config's DNS list, one row each ([ServidorItemContent]); while a
 * switch is being probed, "Testando conexão..." follows the list.
 */
@Composable
internal fun SecaoServidores(state: AjustesUiState, model: AjustesViewModel) {
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(20.dp)) {
        item(content = ConteudosAjustes.servidoresTitulo)
        items(state.servidores.size) { ServidorItemContent(state.servidores, state, model)(this, it) }
        if (state.trocandoServidor) item(content = ConteudosAjustes.testandoConexao)
    }
}
