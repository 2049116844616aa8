/*
 * When invoked, asks the view model to toggle the item's favourite state.
 */
package com.cylario.iptvplayer

internal class ToggleFavoriteAction(
    private val viewModel: HomeViewModel,
    private val item: ItemGrade,
) : () -> Unit {
    override fun invoke() {
        viewModel.alternarFavorito(item)
    }
}
