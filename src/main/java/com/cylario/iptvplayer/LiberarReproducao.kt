/*
 * Ends a playback session when its Compose effect is disposed. It saves the current progress
 * without marking it finished, detaches the listener and releases the player, then cancels the
 * save scope after two seconds.
 */
package com.cylario.iptvplayer

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class LiberarReproducao(
    private val player: ExoPlayer,
    private val ouvinte: Player.Listener,
    private val escopoSalvar: CoroutineScope,
    private val aoVivo: Boolean,
    private val pedidoAtual: MutableState<PedidoReproducao>,
    private val favoritos: FavoritesManager
) : DisposableEffectResult {

    override fun dispose() {
        salvarProgressoAtual(player, aoVivo, escopoSalvar, pedidoAtual, favoritos, forcarConcluido = false)
        player.removeListener(ouvinte)
        player.release()
        // Cancel the save scope after a short delay
        escopoSalvar.launch {
            // The delay gives save work already launched in this scope time to finish before the
            // scope is cancelled. Cancelling the scope also cancels this coroutine.
            delay(2000)
            escopoSalvar.cancel()
        }
    }
}
