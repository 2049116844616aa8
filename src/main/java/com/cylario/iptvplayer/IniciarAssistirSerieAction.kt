/*
 * Suspend block that starts watching the series, reading the state only when it runs so it passes
 * the latest value to iniciarAssistirM2.
 */
package com.cylario.iptvplayer

import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

internal class IniciarAssistirSerieAction(
    private val serieId: String,
    private val favoritos: FavoritesManager,
    private val onTocar: (PedidoReproducao) -> Unit,
    private val estado: State<DetalheSerieState>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        iniciarAssistirM2(estado.value, serieId, favoritos, onTocar)
    }
}
