/*
 * Undoes a lifecycle subscription when a Compose disposable effect ends by removing the observer
 * from the owner's lifecycle.
 */
package com.cylario.iptvplayer

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class ObserverDisposable(private val owner: LifecycleOwner, private val observer: LifecycleEventObserver) : DisposableEffectResult {
    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
    }
}
