/*
 * Builds the profiles section of the settings screen as a scrolling column, plus a selectable row
 * with an icon and a label. SecaoPerfis reads the profile list from the state and shows a title, a
 * message when the list is empty, one entry per profile and then the new-access entry. The
 * callbacks and the view model are handed to the entry builders.
 */
package com.cylario.iptvplayer

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun ItemSecao(
    icon: ImageVector,
    text: String,
    active: Boolean,
    onClick: () -> Unit
) {
    // The outer padding comes before the clip, so rows keep a gap between them. The inner padding
    // comes after clickable, so the whole highlighted pill responds to taps.
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 10.dp, vertical = 3.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(if (active) Brush.horizontalGradient(listOf(CorDestaque, CorDestaque2)) else Brush.horizontalGradient(listOf(Color.Transparent, Color.Transparent)))
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A null content description marks the icon as decorative, leaving the text as the label.
        Icon(icon, null, Modifier.size(19.dp), tint = if (active) Color.White else CorTextoFraco)
        Spacer(Modifier.width(11.dp))
        Text(
            text,
            color = if (active) Color.White else CorTextoFraco,
            fontSize = 12.sp,
            fontWeight = if (active) FontWeight.Bold else FontWeight.Normal
        )
    }
}

@Composable
internal fun SecaoPerfis(
    state: AjustesUiState,
    model: AjustesViewModel,
    onTrocarPerfil: () -> Unit,
    onNovoAcesso: () -> Unit
) {
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(20.dp)) {
        item {
            ConteudosAjustes.perfisSalvosTitulo(this)
        }

        if (state.perfis.isEmpty()) {
            item {
                Text("Ainda não existe nenhum perfil.", color = CorTextoFraco, fontSize = 12.sp)
            }
        }

        // Keys use the profile id, which must be unique because LazyColumn rejects duplicate keys.
        // The position passed on is found with indexOf on the same list.
        items(state.perfis, key = { it.id }) { perfil ->
            SecaoPerfisItemContent(state.perfis, state, model, onTrocarPerfil)(this, state.perfis.indexOf(perfil))
        }
        // Always added last, even when the list is empty.
        item {
            novoAcessoItem(model, onNovoAcesso)
        }
    }
}
