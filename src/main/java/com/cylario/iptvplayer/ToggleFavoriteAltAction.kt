/*
 * Behaves the same as ToggleFavoriteAction: it asks the view model to toggle the item's favourite
 * state.
 */
package com.cylario.iptvplayer

internal class ToggleFavoriteAltAction(
    private val viewModel: HomeViewModel,
    private val item: ItemGrade,
) : () -> Unit {
    override fun invoke() {
        viewModel.alternarFavorito(item)
    }
}
