/*
 * Shows an app-model settings section and holds helpers for a parental-password field and a
 * selected tab, both kept in Compose MutableState. The section reads the current model from a
 * manager's flow and draws it as one item in a padded scrolling column. Typed passwords are cut
 * down to digits before they are stored. Confirming a password hands it to the view model and
 * clears the field.
 */
package com.cylario.iptvplayer

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

// Keeps only the digits of the typed value, at most 6 of them.
internal fun filtrarSenha(state: MutableState<String>, valor: String) {
    // For example, "12a345678" becomes "123456".
    setSenhaParental(state, valor.filter { it.isDigit() }.take(6))
}

// The password is saved only once it has at least 4 digits.
internal fun confirmarSenha(model: AjustesViewModel, state: MutableState<String>) {
    if (getSenhaParental(state).length >= 4) {
        model.definirSenha(getSenhaParental(state))
        // The field is cleared only after a save, so shorter input stays in the field.
        setSenhaParental(state, "")
    }
}

private fun selecionarAba(aba: Aba, state: MutableState<Aba>) {
    setAba(state, aba)
}

/**
 * The key joins the current tab's name and the category id, for example "X_7", so the same
 * category gets a different key under each tab.
 */
internal fun chaveCategoria(state: MutableState<Aba>, categoria: Category) =
    "${getAba(state).name}_${categoria.categoryId}"

@Composable
internal fun SecaoModelo() {
    val context = LocalContext.current
    // remember keeps a single manager, built from the application context, across recompositions.
    val gestor  = remember { ModeloManager(context.applicationContext) }
    val scope   = rememberCoroutineScope()
    // PADRAO is shown until the flow emits, and collection runs only while the lifecycle is at
    // least started.
    val modelo  = gestor.modeloFlow.collectAsStateWithLifecycle(initialValue = ModeloApp.PADRAO)

    LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(20.dp)) {
        item {
            ConteudoSecaoModelo(scope, gestor, context, modelo)
        }
    }
}

private fun getSenhaParental(state: MutableState<String>): String = state.value

private fun setSenhaParental(state: MutableState<String>, valor: String) {
    state.value = valor
}

private fun getAba(state: MutableState<Aba>): Aba = state.value

private fun setAba(state: MutableState<Aba>, aba: Aba) {
    state.value = aba
}
