/*
 * Draws the account card that PopupConta places inside its Dialog: a header with a round avatar
 * and the user name, three label and value rows built by LinhaConta, and a close button. It owns
 * no state of its own. The caller passes the texts and the validade holder, and PopupConta fills
 * that holder in after its account lookup.
 */
package com.cylario.iptvplayer

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties

/**
 * Account popup. Both dismissal paths only call aoFechar, so the caller decides when it actually
 * hides.
 */
@Composable
internal fun PopupContaConteudo(
    usuario: String, servidor: String,
    aoFechar: () -> Unit, validade: MutableState<String>) {

        // The width is fixed at 340dp. clip comes before background and border, so the surface and
        // its outline share the 18dp rounded corners, and padding comes last, so the content sits
        // 24dp inside the border.
        Column(
            modifier = Modifier
                .width(340.dp)
                .clip(RoundedCornerShape(18.dp))
                .background(CorSuperficie)
                .border(1.dp, CorBorda, RoundedCornerShape(18.dp))
                .padding(24.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // RoundedCornerShape(50) means 50 percent corners, so this 46dp box is a circle
                // filled with a diagonal gradient between the two highlight colours.
                Box(
                    modifier = Modifier
                        .size(46.dp)
                        .clip(RoundedCornerShape(50))
                        .background(Brush.linearGradient(listOf(CorDestaque, CorDestaque2))),
                    contentAlignment = Alignment.Center
                ) {
                    // The arguments are positional: no content description, since the title beside
                    // the avatar carries the meaning.
                    Icon(Icons.Filled.Person, null, Modifier.size(26.dp), tint = Color.White)
                }
                Spacer(Modifier.width(14.dp))
                Column {
                    Text("Minha Conta", color = CorTexto, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                    // The user name also appears again in the first detail row below.
                    Text(usuario, color = CorTextoFraco, fontSize = 12.sp)
                }
            }

            Spacer(Modifier.height(20.dp))

            LinhaConta("Usuário", usuario)
            // Reading validade.value during composition makes this row recompose when the expiry text
            // in validade changes, even while the popup stays open.
            LinhaConta("Vencimento", validade.value)

                // Shows whatever the caller passes in. PopupConta sends a dash when there is no
                // session.
                LinhaConta("Servidor", servidor)


            // Below this spacer, the close button's clickable comes after clip, so its ripple
            // stays within the 12dp corners. A tap only calls aoFechar.
            Spacer(Modifier.height(20.dp))


            // Fechar
            Box(
                Modifier.fillMaxWidth().height(44.dp).clip(RoundedCornerShape(12.dp))
                    .background(Brush.horizontalGradient(listOf(CorDestaque, CorDestaque2)))
                    .clickable { aoFechar() },
                contentAlignment = Alignment.Center
            ) { Text("Fechar", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold) }
        }
}
