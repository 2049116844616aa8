/*
 * Renders one category row in the parental-control list. It reads the category at an index, builds
 * a key from it and the currently selected tab, and shows the row as locked or unlocked depending
 * on whether the state's blocked set holds that key. Tapping anywhere on the row asks the view
 * model to toggle the block for that tab and category. The switch only mirrors the state and takes
 * no input itself.
 */
package com.cylario.iptvplayer

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class SecaoParentalItemContent(
    private val items: List<Category>,
    private val estado: AjustesUiState,
    private val viewModel: AjustesViewModel,
    private val abaSelecionada: MutableState<Aba>
) {
    /**
     * Blocked status comes from the estado given at construction, so the row reflects whatever
     * state object the caller supplied.
     */
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // index must be a valid index into items, or this throws.
        val cat = items[index]
        val aba = abaSelecionada.value
        // The blocked set is checked against this key, which is built from both the current tab
        // and the category id, not the raw id alone.
        val chave = chaveCategoria(aba, cat.categoryId)
        val bloqueada = estado.parental.bloqueadas.contains(chave)
        Row(modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 8.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(CorSuperficie)
            .border(1.dp, if (bloqueada) CorErro.copy(alpha = 0.4f) else CorBorda, RoundedCornerShape(12.dp))
            .clickable { viewModel.alternarBloqueio(abaSelecionada.value, cat.categoryId) }
            .padding(horizontal = 14.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            val icone = if (bloqueada) Icons.Filled.Lock else Icons.Filled.LockOpen
            val cor = if (bloqueada) CorErro else CorTextoFraco
            androidx.compose.material3.Icon(icone, null, Modifier.size(17.dp), tint = cor)
            Spacer(Modifier.width(12.dp))
            // A null name shows as a fixed placeholder, and long names are cut to one line with an
            // ellipsis in the width left by weight(1f).
            Text(cat.categoryName ?: "Sem nome", modifier = Modifier.weight(1f), fontSize = 12.sp, color = if (bloqueada) CorErro else CorTexto, maxLines = 1, overflow = TextOverflow.Ellipsis, softWrap = false)
            // onCheckedChange is null, so the switch only mirrors bloqueada, and the row's
            // clickable handles toggling.
            Switch(checked = bloqueada, onCheckedChange = null, colors = SwitchDefaults.colors(checkedThumbColor = Color.White, checkedTrackColor = CorErro, uncheckedThumbColor = CorTextoFraco, uncheckedTrackColor = CorCard))
        }
    }
}
