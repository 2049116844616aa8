/*
 * Draws a panel filling 90% of the available width and height, with a "Novidades" title, a close
 * button and a scrolling grid of banner cards. The code keeps no state of its own: the caller
 * supplies the banners and handles both closing and choosing through its callbacks. Each grid cell
 * goes through BannerItem, which hands the drawing to GaleriaBannersItemContent.
 */
package com.cylario.iptvplayer

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun ConteudoGaleriaBanners(
    banners: List<BannerApp>,
    onBannerClick: (BannerApp) -> Unit,
    onClose: () -> Unit
) {
    // Clip runs before background so the surface fill gets the rounded 18 dp corners, and the
    // border reuses the same shape so its outline matches.
    Column(
        Modifier
            .fillMaxWidth(0.9f)
            .fillMaxHeight(0.9f)
            .clip(RoundedCornerShape(18.dp))
            .background(CorSuperficie)
            .border(1.dp, CorBorda, RoundedCornerShape(18.dp))
            .padding(20.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Novidades", color = CorTexto, fontWeight = FontWeight.Bold, fontSize = 18.sp)
            // The weighted spacer takes all leftover row width, which pushes the close button to
            // the right edge.
            Spacer(Modifier.weight(1f))
            Box(
                Modifier.size(36.dp).clip(RoundedCornerShape(50))
                    .background(Color.White.copy(0.1f)).clickable { onClose() },
                contentAlignment = Alignment.Center
            ) { Icon(Icons.Filled.Close, "Fechar", Modifier.size(20.dp), tint = Color.White) }
        }
        Spacer(Modifier.height(16.dp))
        // The grid fits as many columns of at least 110 dp as the width allows. For example, 360
        // dp with 12 dp gaps gives 3 columns of 112 dp. An empty list leaves the header above an
        // empty grid.
        LazyVerticalGrid(
            columns = GridCells.Adaptive(110.dp), // Tamanho fixo mínimo, quebra de linha automática
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Keys come from the banner id, so ids must be unique within the list, because the
            // lazy grid rejects duplicate keys.
            items(
                banners,
                key = { it.id },
            ) { banner ->
                BannerItem(banner, onBannerClick)
            }
        }
    }
}

/** One card of the gallery grid: GaleriaBannersItemContent draws it, with this banner as its item. */
@Composable
internal fun LazyGridItemScope.BannerItem(banner: BannerApp, aoEscolher: (BannerApp) -> Unit) {
    // With a one-element list, index 0 always refers to this banner, and the current grid item
    // scope is passed on as the receiver.
    GaleriaBannersItemContent(listOf(banner), aoEscolher).invoke(this, 0)
}
