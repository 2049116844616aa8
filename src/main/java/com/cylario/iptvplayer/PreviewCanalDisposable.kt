/*
 * Releases the wrapped ExoPlayer when its disposable effect leaves the composition.
 */
package com.cylario.iptvplayer

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class PreviewCanalDisposable(private val player: ExoPlayer) : DisposableEffectResult {
    override fun dispose() { player.release() }
}
