/*
 * Suspends while the given manager is set to the MODERNO app model.
 */
package com.cylario.iptvplayer

suspend fun definirModeloModerno(gerenciador: ModeloManager) {
        gerenciador.definir(ModeloApp.MODERNO)
    }
