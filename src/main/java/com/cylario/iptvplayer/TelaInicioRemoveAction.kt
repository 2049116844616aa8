/*
 * Removal action that passes its in-progress item to viewModel.removerEmAndamento.
 */
package com.cylario.iptvplayer

internal class TelaInicioRemoveAction(
    private val viewModel: HomeViewModel,
    private val item: ItemEmAndamento
) : () -> Unit {
    override fun invoke() = viewModel.removerEmAndamento(item)
}
