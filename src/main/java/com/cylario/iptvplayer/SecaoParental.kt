package com.cylario.iptvplayer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Seção de controle parental: pede a senha e depois mostra as listas da aba.
@Composable
internal fun SecaoParental(
    state: AjustesUiState,
    viewModel: AjustesViewModel,
) {
    // Senha digitada na tela de bloqueio (só lida no modo gate).
    val senhaInput = remember { mutableStateOf("") }
    // Se a senha está correta nesta sessão (libera as listas).
    val autenticado = remember { mutableStateOf(false) }

    // Sem senha configurada, libera direto. A chave cobre as variáveis
    // lidas dentro (carregado + senha).
    LaunchedEffect(state.parentalCarregado, state.parental.senha) {
        // isBlank also treats a password made only of spaces as no password, so the gate is
        // skipped.
        if (state.parentalCarregado && state.parental.senha.isBlank()) {
            // The effect only ever sets this to true. Once unlocked, the lists stay open for this
            // composition even if a password is set later.
            autenticado.value = true
        }
    }
    // Aguarda a config carregar antes de decidir gate vs. listas.
    if (!state.parentalCarregado) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(Modifier.size(24.dp), color = CorDestaque, strokeWidth = 2.dp)
        }
        return
    }

    // These states are remembered only after the config has loaded. If parentalCarregado turns
    // false again, the early return drops them, so the tab, new password and error start over.
    val senhaNova = remember { mutableStateOf("") }
    // Mensagem de erro do gate de senha (null = sem erro).
    val erro = remember { mutableStateOf<String?>(null) }
    // Aba selecionada; começa em CANAIS.
    val aba = remember { mutableStateOf(Aba.CANAIS) }

    // Gate de senha.
    if (!autenticado.value) {
        Column(
            Modifier
                .fillMaxSize()
                .padding(32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            Icon(
                Icons.Filled.Lock,
                contentDescription = null,
                tint = CorDestaque,
                modifier = Modifier.size(38.dp),
            )
            Spacer(Modifier.height(14.dp))
            Text("Digite a senha", color = CorTexto, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(16.dp))
            // NumberPassword only picks the keyboard; the field keeps the digits, at most six, and
            // the match below is exact.
            OutlinedTextField(
                value = senhaInput.value,
                onValueChange = { secaoParentalFiltrarPin(senhaInput, it) },
                modifier = Modifier.width(200.dp),
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                shape = RoundedCornerShape(13.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = CorTexto,
                    unfocusedTextColor = CorTexto,
                    focusedContainerColor = CorSuperficie,
                    unfocusedContainerColor = CorSuperficie,
                    cursorColor = CorDestaque,
                    focusedBorderColor = CorDestaque,
                    unfocusedBorderColor = CorBorda,
                ),
            )
            // Copied to a local so the null check smart-casts; the MutableState's value is a
            // property read, which cannot be smart-cast.
            val err = erro.value
            if (err != null) {
                Spacer(Modifier.height(8.dp))
                Text(err, color = CorErro, fontSize = 11.sp)
            }
            Spacer(Modifier.height(16.dp))
            Button(
                onClick = {
                    secaoParentalVerificar(state, senhaInput, autenticado, erro)
                    // The input is cleared either way, so the typed password is not kept in state
                    // and every attempt starts from an empty field.
                    senhaInput.value = ""
                },
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = CorDestaque,
                ),
            ) {
                Text("Entrar", color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            }
        }
        // Returning here keeps the lists out of composition until the password matches.
        return
    }

    // Categorias da aba atual.
    val categoriasAba = when (aba.value) {
        // The else branch catches every tab other than CANAIS and FILMES.
        Aba.CANAIS -> state.categoriasCanais
        Aba.FILMES -> state.categoriasFilmes
        // SÉRIES usa a lista de CATEGORIAS de series (não a de canais).
        else -> state.categoriasSeries
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(20.dp),
    ) {
        item { Spacer(Modifier.height(4.dp)) }
        item { Spacer(Modifier.height(8.dp)) }
        // painel de listas de conteúdo da aba
        secaoParentalLista(state, categoriasAba, viewModel, senhaNova, aba)
    }
}
