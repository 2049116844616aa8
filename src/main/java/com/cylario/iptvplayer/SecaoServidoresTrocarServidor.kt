/*
 * Callback object that asks the view model to switch to the server at indice.
 */
package com.cylario.iptvplayer

internal class SecaoServidoresTrocarServidor(
    private val viewModel: AjustesViewModel,
    private val indice: Int
) : () -> Unit {
    override fun invoke() {
        viewModel.trocarServidor(indice)
    }
}
