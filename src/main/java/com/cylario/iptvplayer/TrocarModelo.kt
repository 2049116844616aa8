/*
 * Switches the saved app model to the other of MODERNO and PADRAO.
 */
package com.cylario.iptvplayer

import androidx.compose.runtime.State

suspend fun trocarModelo(
    modeloManager: ModeloManager,
    modelo: State<ModeloApp>
) {
    // Any value other than MODERNO switches to MODERNO.
    val proximoModelo = if (
        modelo.value == ModeloApp.MODERNO
    ) {
        ModeloApp.PADRAO
    } else {
        ModeloApp.MODERNO
    }
    modeloManager.definir(proximoModelo)
}
