/*
 * Favourite action for poster cards: passes its stored item to viewModel.alternarFavorito.
 */
package com.cylario.iptvplayer

internal class FavoritarGradeFilmeSerie(
    private val viewModel: HomeViewModel,
    private val grade: ItemGrade
) : () -> Unit {
    override fun invoke() = viewModel.alternarFavorito(grade)
}
