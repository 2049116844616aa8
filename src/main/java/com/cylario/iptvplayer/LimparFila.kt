/*
 * Clears the shared playback queue when its Compose effect is disposed.
 */
package com.cylario.iptvplayer

import androidx.compose.runtime.DisposableEffectResult

internal class LimparFila : DisposableEffectResult {

    override fun dispose() {
        FilaReproducao.limpar()
    }
}
