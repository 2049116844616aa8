/*
 * Draws one row of a lazy channel list as a composable function object: the list calls invoke with
 * an index, which picks the channel from items. Whether the row is selected comes from comparing
 * the shared canalPreview state's id with the channel's id, and whether it is a favorite comes
 * from searching canaisFavoritos by id. Both flags drive the background gradient, the text colour
 * and weight, and the heart icon. The row click and the heart click use handlers that are
 * remembered per channel.
 */
package com.cylario.iptvplayer

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import kotlinx.coroutines.CoroutineScope

class CanalItemContent(
    private val items: List<ItemGrade>,
    private val canaisFavoritos: List<ItemFavorito>,
    private val onTocar: (PedidoReproducao) -> Unit,
    private val canalPreview: MutableState<ItemGrade?>,
    private val escopo: CoroutineScope,
    private val favoritos: FavoritesManager,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, since list indexing throws outside 0 until items.size.
        val canal = items[index]
        // Reading canalPreview.value here subscribes the row to that state, so changing the
        // preview recomposes visible rows and moves the highlight.
        val selecionado = canalPreview.value?.id == canal.id
        // This is a linear scan for each row, and duplicate favorites don't matter because any
        // stops at the first match.
        val ehFav = canaisFavoritos.any { it.id == canal.id }
        // Keyed on canal and onTocar only, so a different canalPreview object passed later would
        // not reach a handler that is already remembered.
        val onClick = remember(canal, onTocar) { CanalPreviewClick(canal, onTocar, canalPreview) }
        Row(
            Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(
                    if (selecionado)
                        Brush.horizontalGradient(listOf(CorDestaque, CorDestaque2))
                    else
                        Brush.horizontalGradient(listOf(CorCard, CorCard))
                )
                .focoTv(10.dp, aoClicar = onClick)
                .padding(horizontal = 12.dp, vertical = 11.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // A null, empty or whitespace-only cover skips both the image and its 10dp spacer, so
            // the name starts at the row's left padding.
            if (!canal.capa.isNullOrBlank()) {
                AsyncImage(
                    model = canal.capa,
                    contentDescription = null,
                    modifier = Modifier.size(30.dp).clip(RoundedCornerShape(6.dp)),
                )
                Spacer(Modifier.width(10.dp))
            }
            // Weight 1f gives the name all width left over after the image and icon, which pushes
            // the heart to the end; long names are cut to one line with an ellipsis.
            Text(
                canal.nome,
                modifier = Modifier.weight(1f),
                color = if (selecionado) Color.White else CorTexto,
                fontWeight = if (selecionado) FontWeight.Bold else FontWeight.Normal,
                fontSize = 13.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Rebuilt only when the scope, the manager or the channel changes, so recompositions
            // caused by selection reuse the same handler.
            val onFavorito = remember(escopo, favoritos, canal) {
                CanalFavoritoAction(escopo, favoritos, canal)
            }
            Icon(
                imageVector = if (ehFav) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                contentDescription = "Favoritar",
                modifier = Modifier.size(20.dp).clickable(onClick = onFavorito),
                tint = if (ehFav) CorErro
                       else if (selecionado) Color.White
                       else CorTextoFraco,
            )
        }
    }
}
