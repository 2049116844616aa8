/*
 * When invoked, has the view model switch to this profile, passing onTrocarPerfil along.
 */
package com.cylario.iptvplayer

class UsarPerfilAcao(private val viewModel: AjustesViewModel, private val perfil: Perfil, private val onTrocarPerfil: () -> Unit) : () -> Unit {
    override fun invoke() = viewModel.usarPerfil(perfil, onTrocarPerfil)
}
