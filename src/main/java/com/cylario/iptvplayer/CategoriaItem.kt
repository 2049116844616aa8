/*
 * Draws one row of a lazy category list, showing the element at index i as a single-line label
 * that is cut off with an ellipsis. The row is highlighted only when its id matches the selected
 * category in the UI state and the favorites flag is false. Tapping the row clears that flag and
 * then asks the view model to select the category.
 */
package com.cylario.iptvplayer

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private class CategoriaItem(
    private val items: List<Any?>,
    private val viewModel: HomeViewModel,
    private val state: State<HomeUiState>,
    private val mostrandoFavoritos: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // The cast throws ClassCastException unless every index this is called with holds a
        // Category.
        val category = items[i] as Category
        val selecionada = state.value.categoriaSelecionada == category.categoryId && !mostrandoFavoritos.value
        // A null category name falls back to the fixed placeholder text.
        Text(
            text = category.categoryName ?: "Sem nome",
            modifier = Modifier
                .fillMaxWidth()
                .clickable {
                    mostrandoFavoritos.value = false
                    viewModel.selecionarCategoria(category.categoryId)
                }
                .background(if (selecionada) CorDestaque.copy(alpha = 0.08f) else Color.Transparent)
                .padding(horizontal = 16.dp, vertical = 11.dp),
            color = if (selecionada) CorDestaque else CorTextoFraco,
            fontSize = 13.sp,
            fontWeight = if (selecionada) FontWeight.Bold else FontWeight.Normal,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1,
        )
    }
}
