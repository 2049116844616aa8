package com.cylario.iptvplayer

import androidx.compose.runtime.DisposableEffectResult

private class LimparFila : DisposableEffectResult {

    /**
     * Empties the shared playback queue when the effect leaves composition.
     */
    override fun dispose() {
        FilaReproducao.limpar()
    }
}
