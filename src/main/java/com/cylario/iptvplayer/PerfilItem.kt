/*
 * Draws one saved profile as a compact row with a person icon and the profile name. Its only link
 * to the model is the tap, which passes this profile to LoginViewModel.entrarComPerfil.
 */
package com.cylario.iptvplayer

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Chip of a saved profile on the login screen: a tap logs in with its data. */
@Composable
fun PerfilItem(perfil: Perfil, model: LoginViewModel) {
    // clip comes before background and clickable, so the fill and the press ripple stay inside the
    // 12dp corners. padding comes last, so the padded area is also part of the tap target.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(12.dp))
            .background(CorSuperficie)
            .border(1.dp, CorBorda, RoundedCornerShape(12.dp))
            .clickable { model.entrarComPerfil(perfil) }
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon is decorative and has no content description, because the name text beside it
        // identifies the profile.
        Icon(Icons.Filled.Person, contentDescription = null, modifier = Modifier.size(16.dp), tint = CorDestaque)
        Spacer(Modifier.width(6.dp))
        Text(perfil.nome, color = CorTexto, fontSize = 12.sp)
    }
}
