/*
 * Clears the preloader cache, then sets the UI flags to not clearing and cleared.
 */
package com.cylario.iptvplayer

import android.content.Context
import androidx.compose.runtime.MutableState

suspend fun limparCacheModelo(contexto: Context, limpando: MutableState<Boolean>, limpou: MutableState<Boolean>) {
            PreCarregador(contexto.applicationContext).limparCache()
            // Flags change only after limparCache returns; if it throws, neither flag is updated.
            limpando.value = false
            limpou.value = true
        }
