/*
 * Favourite action for channel cards: passes its stored item to viewModel.alternarFavorito.
 */
package com.cylario.iptvplayer

internal class FavoritarGradeLive(
    private val viewModel: HomeViewModel,
    private val grade: ItemGrade
) : () -> Unit {
    override fun invoke() = viewModel.alternarFavorito(grade)
}
