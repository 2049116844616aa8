/*
 * Turns ExoPlayer events into Compose state for a player screen. Buffering and ready states toggle
 * the loading flag, and the playing state is mirrored into tocando. A player error either advances
 * the attempt counter, which is bounded by the last index of urls, or shows a translated message.
 * When a non-live series episode ends, playback moves to the next queued item; if the queue is
 * empty, progress is saved as finished.
 */
package com.cylario.iptvplayer

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.CoroutineScope

internal class OuvinteReproducao(
    private val player: ExoPlayer,
    private val aoVivo: Boolean,
    private val urls: List<String>,
    private val pedidoAtual: MutableState<PedidoReproducao>,
    private val carregando: MutableState<Boolean>,
    private val erro: MutableState<String?>,
    private val tentativa: MutableIntState,
    private val tocando: MutableState<Boolean>,
    private val escopoSalvar: CoroutineScope,
    private val favoritos: FavoritesManager,
    private val mostrarProximo: MutableState<Boolean>,
    private val segundosProximo: MutableIntState
) : Player.Listener {

    override fun onPlaybackStateChanged(state: Int) {
        when (state) {
            Player.STATE_BUFFERING -> carregando.value = true
            Player.STATE_READY -> {
                carregando.value = false
                // Clears any earlier error once playback becomes ready, for example after a later
                // attempt succeeds.
                erro.value = null
            }
            Player.STATE_ENDED -> {
                carregando.value = false
                // Live streams and non-series content only clear the loading flag when they end.
                if (!aoVivo && pedidoAtual.value.tipo == TipoConteudo.SERIE) {
                    if (FilaReproducao.temProximo()) {
                        irParaProximo(player, aoVivo, escopoSalvar, pedidoAtual, favoritos, mostrarProximo, segundosProximo, tentativa)
                    } else {
                        salvarProgressoAtual(player, aoVivo, escopoSalvar, pedidoAtual, favoritos, forcarConcluido = true)
                    }
                }
            }
        }
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        tocando.value = isPlaying
    }

    override fun onPlayerError(error: PlaybackException) {
        // With 3 URLs, lastIndex is 2, so errors at attempts 0 and 1 increment the counter and the
        // error at attempt 2 is shown. With a single URL, the first error is shown.
        if (tentativa.intValue < urls.lastIndex) {
            tentativa.intValue += 1
        } else {
            carregando.value = false
            erro.value = traduzirErroPlayer(error)
        }
    }
}
