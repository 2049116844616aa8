/*
 * Click action for a grid item: an item whose tipo is FILME goes to onAbrirFilme, and every other
 * tipo goes to onAbrirSerie.
 */
package com.cylario.iptvplayer

internal class AbrirGradeFilmeSerie(
    private val grade: ItemGrade,
    private val onAbrirFilme: (ItemGrade) -> Unit,
    private val onAbrirSerie: (ItemGrade) -> Unit
) : () -> Unit {
    override fun invoke() {
        if (grade.tipo == TipoConteudo.FILME) onAbrirFilme(grade) else onAbrirSerie(grade)
    }
}
