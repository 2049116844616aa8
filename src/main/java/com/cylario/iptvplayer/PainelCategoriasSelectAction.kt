package com.cylario.iptvplayer

/**
 * Selection action that passes its category's categoryId to aoSelecionar.
 */
internal class PainelCategoriasSelectAction(
    private val aoSelecionar: (String?) -> Unit,
    private val category: Category
) : () -> Unit {
    override fun invoke() = aoSelecionar(category.categoryId)
}
