/*
 * Draws one category row from its index as an ItemCategoria. The row is selected when its
 * categoryId equals selecionada, and a missing name is shown as "Sem nome".
 */
package com.cylario.iptvplayer

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

class PainelCategoriasItemContent(
    private val items: List<Category>,
    private val selecionada: String?,
    private val aoSelecionar: (String?) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val category = items[index]
        ItemCategoria(
            nome = category.categoryName ?: "Sem nome",
            selecionado = selecionada == category.categoryId,
            onSelect = remember(aoSelecionar, category) { PainelCategoriasSelectAction(aoSelecionar, category) }
        )
    }
}
