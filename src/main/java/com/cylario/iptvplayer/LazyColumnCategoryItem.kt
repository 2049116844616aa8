/*
 * Draws one clickable row of a lazy category list for the given index. The row counts as active
 * when its categoryId equals categoriaSelecionada in homeState, and its background tint is hidden
 * while mostrandoFavoritos is true. A click sets mostrandoFavoritos to false, then passes the id
 * to viewModel.selecionarCategoria.
 */
package com.cylario.iptvplayer

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class LazyColumnCategoryItem(
    private val items: List<Category>,
    private val viewModel: HomeViewModel,
    private val homeState: State<HomeUiState>,
    private val mostrandoFavoritos: MutableState<Boolean>
) {

    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        // The index must lie within items, or the list lookup throws.
        val category = items[index]
        val categoriaAtiva = homeState.value.categoriaSelecionada == category.categoryId
        Row(
        modifier = Modifier
        .fillMaxWidth()
        .clickable {
        // This is reset first so that, once the selection takes effect, the tint condition on the
        // background can apply to this row.
        mostrandoFavoritos.value = false
        viewModel.selecionarCategoria(category.categoryId)
        }
        .background(if (categoriaAtiva && !mostrandoFavoritos.value) CorDestaque.copy(alpha = 0.1f) else Color.Transparent)
        .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
        ) {
        // Text colour and weight depend only on categoriaAtiva, so a selected row keeps its accent
        // text while favourites hide its tint. weight(1f) gives the label the row's spare width,
        // and the text is cut with an ellipsis at one line.
        Text(
        text = category.categoryName ?: "Sem nome",
        color = if (categoriaAtiva) CorDestaque else CorTextoFraco,
        fontSize = 13.sp,
        fontWeight = if (categoriaAtiva) FontWeight.Bold else FontWeight.Normal,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        modifier = Modifier.weight(1f)
        )
        }
    }
}
