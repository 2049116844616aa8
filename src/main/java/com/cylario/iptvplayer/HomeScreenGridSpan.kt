/*
 * Turns a grid index into the span that the given span function chooses for items[index], passing
 * the grid's span scope through unchanged.
 */
package com.cylario.iptvplayer

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class HomeScreenGridSpan(
    private val span: (LazyGridItemSpanScope, ItemGrade) -> GridItemSpan,
    private val items: List<ItemGrade>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan = span(scope, items[index])
}
