/*
 * Suspends while the given manager is set to the PADRAO app model.
 */
package com.cylario.iptvplayer

suspend fun definirModeloPadrao(gerenciador: ModeloManager) {
        gerenciador.definir(ModeloApp.PADRAO)
    }
