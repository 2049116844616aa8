/*
 * Shows a modal dialog that asks for a numeric parental-control password. The dialog keeps the
 * typed digits itself and reports them only when Confirmar is pressed. Cancelar, the back key and
 * a tap outside all go to onCancelar.
 */
package com.cylario.iptvplayer

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.ui.text.input.PasswordVisualTransformation

/** Pede a senha do controle parental para abrir uma categoria bloqueada. */
@Composable
fun DialogoSenhaParental(onConfirmar: (String) -> Unit, onCancelar: () -> Unit) {
    // The typed text lives only in this composition and starts empty each time the dialog appears.
    // Input is reduced to digits and cut to six characters, so pasting "12a3456789" leaves
    // "123456".
    var senha by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onCancelar,
        containerColor = CorCard,
        title = { Text("Categoria bloqueada", color = CorTexto) },
        text = {
            OutlinedTextField(
                value = senha,
                onValueChange = { senha = it.filter(Char::isDigit).take(6) },
                label = { Text("Senha do controle parental") },
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword)
            )
        },
        confirmButton = { TextButton(onClick = { onConfirmar(senha) }) { Text("Confirmar", color = CorDestaque) } },
        dismissButton = { TextButton(onClick = onCancelar) { Text("Cancelar", color = CorTextoFraco) } }
    )
}
