/*
 * Adapts an item-based span function to the index-based span lookup that the lazy grid performs.
 */
package com.cylario.iptvplayer

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class LazyGridSpan(
    private val span: Function2<Any?, Any?, GridItemSpan>,
    private val items: List<Any?>
) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {

    /**
     * The span scope is passed unchanged as the first argument and items[index] as the second. An
     * out-of-range index throws.
     */
    override fun invoke(lazyGridItemSpanScope: LazyGridItemSpanScope, index: Int): GridItemSpan = span(
        lazyGridItemSpanScope,
        items[index]
    )
}
