/*
 * When its Compose effect is disposed, sets the activity back to landscape orientation; a null
 * activity is ignored.
 */
package com.cylario.iptvplayer

import android.app.Activity
import android.content.pm.ActivityInfo
import androidx.compose.runtime.DisposableEffectResult

internal class RestaurarOrientacao(
    private val activity: Activity?
) : DisposableEffectResult {

    override fun dispose() {
        activity?.requestedOrientation =
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }
}
