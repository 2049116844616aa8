/*
 * When invoked, asks the view model to remove the profile by id.
 */
package com.cylario.iptvplayer

class RemoverPerfilAcao(private val viewModel: AjustesViewModel, private val perfil: Perfil) : () -> Unit {
    override fun invoke() = viewModel.removerPerfil(perfil.id)
}
