/*
 * Renders one lazy-grid banner cell. The banner at the given index becomes a 2:3 rounded card
 * showing its cached image, and a tap passes that banner to the callback.
 */
package com.cylario.iptvplayer

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

class GaleriaBannersItemContent(
    private val items: List<BannerApp>,
    private val aoEscolher: (BannerApp) -> Unit,
) {

    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // An out-of-range index throws here, so the grid's item count must equal the size of this
        // list.
        val banner = items[index]
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(2f / 3f)
                .clip(RoundedCornerShape(10.dp))
                .background(CorCard)
                .border(1.dp, CorBorda, RoundedCornerShape(10.dp))
                .clickable { aoEscolher(banner) },
        ) {
            ImagemBannerCache(
                banner.url,
                banner.titulo,
                Modifier.fillMaxSize(),
            )
        }
    }
}
