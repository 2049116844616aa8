/*
 * Builds the grid cell for one index by fetching the ItemGrade at that position and rendering it
 * through CapaItem with a click callback.
 */
package com.cylario.iptvplayer

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

class LazyGridItemContent(
    private val items: List<ItemGrade>,
    private val onAbrirItem: Function1<ItemGrade, Unit>
) {

    @Composable
    operator fun invoke(lazyGridItemScope: LazyGridItemScope, index: Int) {
        val item = items[index]
        // The lambda captures this item, so onAbrirItem receives the tapped item rather than its
        // index.
        CapaItem(item, { onAbrirItem(item) })
    }
}
