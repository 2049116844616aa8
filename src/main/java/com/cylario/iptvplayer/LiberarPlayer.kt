/*
 * Releases the ExoPlayer when the owning DisposableEffect leaves composition or its keys change.
 */
package com.cylario.iptvplayer

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

internal class LiberarPlayer(private val player: ExoPlayer) : DisposableEffectResult {
    override fun dispose() = player.release()
}
