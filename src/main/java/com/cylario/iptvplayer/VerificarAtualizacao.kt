/*
 * Checks for an app update and stores the result in observable state.
 */
package com.cylario.iptvplayer

import android.content.Context
import androidx.compose.runtime.MutableState

suspend fun verificarAtualizacao(
    contexto: Context,
    infoAtualizacao: MutableState<InfoVersao?>
) {
    val atualizador = AtualizadorApp(contexto.applicationContext)
    // Each call replaces the state's earlier value with this check's result.
    infoAtualizacao.value = atualizador.verificar()
}
