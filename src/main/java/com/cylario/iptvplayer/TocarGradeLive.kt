/*
 * Click action for live channels: passes its stored item to onTocar.
 */
package com.cylario.iptvplayer

internal class TocarGradeLive(
    private val onTocar: (ItemGrade) -> Unit,
    private val grade: ItemGrade
) : () -> Unit {
    override fun invoke() = onTocar(grade)
}
