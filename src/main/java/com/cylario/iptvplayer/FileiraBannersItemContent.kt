/*
 * Draws one banner tile for the item at an index. The tile is 104 dp wide with a 9:16 portrait
 * ratio, so it is about 185 dp tall (104 × 16 / 9). It has 12 dp rounded corners, a surface fill,
 * a 1 dp border and a cached image that fills it. Tapping the tile hands that banner to the open
 * callback.
 */
package com.cylario.iptvplayer

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

internal class FileiraBannersItemContent(
    private val items: List<Any?>,
    private val aoAbrir: (BannerApp) -> Unit,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // The cast throws if the item at this index is not a BannerApp, so every index this is
        // called with must hold a banner.
        val b = items[index] as BannerApp
        // Clipping comes before the background and the click handler, so the fill and the
        // pressed-state drawing stay inside the rounded corners.
        Box(
            modifier = Modifier
                .width(104.dp)
                .aspectRatio(9f / 16f)
                .clip(RoundedCornerShape(12.dp))
                .background(CorSuperficie)
                .border(1.dp, CorBorda, RoundedCornerShape(12.dp))
                .clickable { aoAbrir(b) },
        ) {
            ImagemBannerCache(
                url = b.url,
                descricao = b.titulo,
                modifier = Modifier.fillMaxSize(),
            )
        }
    }
}
