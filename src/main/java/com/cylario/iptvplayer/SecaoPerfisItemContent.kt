/*
 * Renders one row of a lazy profile list. The item at the given index is taken as a Perfil and
 * compared with the active profile id in the settings state. That single flag picks the border
 * colour, avatar fill, icon tint, caption and trailing icon. Tapping the row passes the view
 * model, profile and callback to UsarPerfilAcao. Rows that are not active also get a delete icon
 * wired to RemoverPerfilAcao.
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
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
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

/**
 * The active profile is read from the state passed in at construction, so the row reflects that
 * state object and not any later one.
 */
class SecaoPerfisItemContent(
    private val items: List<Any?>,
    private val state: AjustesUiState,
    private val viewModel: AjustesViewModel,
    private val onTrocarPerfil: () -> Unit
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // Precondition: index lies within items and that element is a Perfil, otherwise the list
        // access or the cast throws.
        val perfil = items[index] as Perfil
        // Only ids are compared, so a profile counts as active whenever its id equals perfilAtivo,
        // whatever its other fields hold.
        val ativo = perfil.id == state.perfilAtivo
        val corBorda = if (ativo) CorDestaque else CorBorda
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 10.dp)
                .clip(RoundedCornerShape(14.dp))
                .background(CorSuperficie)
                .border(1.dp, corBorda, RoundedCornerShape(14.dp))
                .clickable(onClick = UsarPerfilAcao(viewModel, perfil, onTrocarPerfil))
                .padding(14.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .size(38.dp)
                    .clip(RoundedCornerShape(11.dp))
                    .background(
                        if (ativo) {
                            // A two-colour gradient marks the avatar of the profile in use.
                            Brush.linearGradient(listOf(CorDestaque, CorDestaque2))
                        } else {
                            // Repeating one colour gives a flat fill while keeping the background
                            // a Brush in both branches.
                            Brush.linearGradient(
                                listOf(CorCard, CorCard)
                            )
                        }
                    ),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Filled.Person,
                    contentDescription = null,
                    modifier = Modifier.size(19.dp),
                    tint = if (ativo) Color.White else CorTextoFraco
                )
            }
            Spacer(modifier = Modifier.width(12.dp))
            // weight(1f) gives this column all the width left after the avatar, spacer and
            // trailing icon, so a long name is cut with an ellipsis instead of pushing the icon
            // out.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = perfil.nome,
                    color = CorTexto,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                // The caption and its colour follow the same flag as the border, so active rows
                // read "Em uso agora" in the highlight colour.
                Text(
                    text = if (ativo) "Em uso agora" else "Toque para usar",
                    color = if (ativo) CorDestaque else CorTextoFraco,
                    fontSize = 10.sp
                )
            }
            // The active profile gets no delete button, so it cannot be removed from its own row;
            // it shows a check mark instead.
            if (!ativo) {
                // Keyed on viewModel and perfil, the delete action object survives recomposition
                // and is rebuilt only when either of them changes.
                val onClick = remember(viewModel, perfil) {
                    RemoverPerfilAcao(viewModel, perfil)
                }
                // The icon has its own clickable, so a tap on it goes to the delete action rather
                // than to the row's switch action.
                Icon(
                    imageVector = Icons.Filled.Delete,
                    contentDescription = "Remover",
                    modifier = Modifier
                        .size(20.dp)
                        .clickable(onClick = onClick),
                    tint = CorErro.copy(alpha = 0.7f)
                )
            } else {
                Icon(
                    imageVector = Icons.Filled.CheckCircle,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = CorDestaque
                )
            }
        }
    }
}
