/*
 * Compose disposal result that detaches a lifecycle observer from its owner when the effect
 * leaves.
 */
package com.cylario.iptvplayer

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

private class ObservadorDescarte(
    private val donoDoCiclo: LifecycleOwner,
    private val observador: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        // Without this removal the observer would stay registered after the effect ends.
        donoDoCiclo.lifecycle.removeObserver(observador)
    }
}
