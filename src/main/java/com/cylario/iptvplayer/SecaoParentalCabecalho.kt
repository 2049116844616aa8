/*
 * Adds one block to a lazy settings list for parental control: a heading, then either a password
 * creation form or an active-password notice, then a row of category tabs. Which of the two middle
 * parts appears depends only on whether state.parental.senha is blank. The typed password and the
 * selected tab live in MutableState objects owned by the caller, so they survive recomposition and
 * the caller can read them. Typed text goes through filtrarSenha before it reaches senhaNova, and
 * the button hands senhaNova and the model to confirmarSenha. Tapping a tab writes abaSelecionada,
 * which recolours the tabs on the next recomposition.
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
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Parental-control section: either the password creation form or the
// "password active" notice, followed by the category tabs.
internal fun LazyListScope.SecaoParental(
    state: AjustesUiState,
    model: AjustesViewModel,
    senhaNova: MutableState<String>,
    abaSelecionada: MutableState<Aba>
) {
    // Everything sits in a single item, so the heading, the form or notice and the tabs scroll as
    // one block and are keyed as one entry.
    item {
        Text("Controle parental", color = CorTexto, fontSize = 19.sp, fontWeight = FontWeight.ExtraBold)
        Text("Categorias bloqueadas pedem senha para abrir.", color = CorTextoFraco, fontSize = 11.sp)
        Spacer(Modifier.height(16.dp))
        // The test uses isBlank, not isEmpty: an empty or whitespace-only saved password shows the
        // creation form, while a value such as "1234" shows the notice.
        if (state.parental.senha.isBlank()) {
            // Sem senha: somente a criação é permitida.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(14.dp))
                    .background(CorSuperficie)
                    .border(1.dp, CorBorda, RoundedCornerShape(14.dp))
                    .padding(16.dp)
            ) {
                Text("Criar senha (4 a 6 números)", color = CorTexto, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(10.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Reading senhaNova.value here subscribes this Row to the state, so each
                    // change from filtrarSenha recomposes the field with the new text.
                    val senhaTexto = senhaNova.value
                    // PasswordVisualTransformation only masks what is drawn, and senhaNova still
                    // holds the plain digits. The NumberPassword keyboard only suggests digits, so
                    // any input rule depends on filtrarSenha.
                    OutlinedTextField(
                        value = senhaTexto,
                        onValueChange = { filtrarSenha(senhaNova, it) },
                        modifier = Modifier.width(150.dp),
                        placeholder = { Text("Senha") },
                        visualTransformation = PasswordVisualTransformation(),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                        shape = RoundedCornerShape(12.dp),
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = CorTexto,
                            unfocusedTextColor = CorTexto,
                            focusedContainerColor = CorFundo,
                            unfocusedContainerColor = CorFundo,
                            cursorColor = CorDestaque,
                            focusedBorderColor = CorDestaque,
                            unfocusedBorderColor = CorBorda
                        ),
                        singleLine = true
                    )
                    Spacer(Modifier.width(12.dp))
                    // The button enables from 4 digits; the field holds at most 6. The field is
                    // cleared after the call so the typed password does not stay in this state.
                    Button(
                        onClick = { confirmarSenha(model, senhaNova) },
                        enabled = senhaNova.value.length >= 4,
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = CorDestaque)
                    ) { Text("Criar", color = Color(0xFF0E0E0E)) }
                }
                // The warning stays visible while no password exists, since the notice branch
                // offers no way to change a password.
                Spacer(Modifier.height(10.dp))
                Text(
                    "Anote em lugar seguro. Depois de criada, a senha não pode ser trocada nem vista — " +
                        "a única forma de zerar é desinstalar e instalar o aplicativo de novo.",
                    color = CorTextoFraco.copy(alpha = 0.8f),
                    fontSize = 10.sp,
                    lineHeight = 14.sp
                )
            }
        } else {
            // This branch runs once a non-blank password is saved, and it has no input or button,
            // so nothing here can replace the password.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(14.dp))
                    .background(Color(0xFF3DDC97).copy(alpha = 0.09f))
                    .border(1.dp, Color(0xFF3DDC97).copy(alpha = 0.3f), RoundedCornerShape(14.dp))
                    .padding(14.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The content description is null because the text beside the icon already states
                // the meaning.
                Icon(Icons.Filled.Lock, null, modifier = Modifier.size(17.dp), tint = Color(0xFF3DDC97))
                Spacer(Modifier.width(11.dp))
                Text(
                    "Senha ativa. Não é possível trocá-la — apenas reinstalando o app.",
                    color = Color(0xFF3DDC97),
                    fontSize = 11.sp,
                    lineHeight = 15.sp
                )
            }
        }
        // The tab row is drawn in both branches, so a tab can be selected whether or not a
        // password exists.
        Spacer(Modifier.height(18.dp))
        // Seletor da aba a configurar o bloqueio.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Only these three values, in this fixed order, are offered as tabs.
            listOf(Aba.CANAIS, Aba.FILMES, Aba.SERIES).forEach { aba ->
                val selecionada = abaSelecionada.value == aba
                // The clip comes before background and clickable, so the fill and the touch ripple
                // follow the rounded shape. Clickable comes before padding, so the padded area
                // also responds to taps.
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(20.dp))
                        .background(if (selecionada) CorDestaque else CorSuperficie)
                        .clickable { abaSelecionada.value = aba }
                        .padding(horizontal = 16.dp, vertical = 8.dp)
                ) {
                    // The selected tab gets dark bold text on the accent fill, and the others get
                    // faint normal text on the surface colour.
                    Text(
                        aba.titulo,
                        color = if (selecionada) Color(0xFF001018) else CorTextoFraco,
                        fontSize = 12.sp,
                        fontWeight = if (selecionada) FontWeight.Bold else FontWeight.Normal
                    )
                }
            }
        }
        Spacer(Modifier.height(14.dp))
    }
}
