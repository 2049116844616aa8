/*
 * Drives a parental-control screen in three steps. Typed PIN input is reduced to digits, then
 * compared with the stored parental password to either unlock the section or set an error message.
 * The list builder then emits a header, an optional loading row and one row per category. The
 * helpers write into the caller's MutableState holders, so whoever reads those states sees each
 * change.
 */
package com.cylario.iptvplayer

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

// State helpers for the parental-control section and the builder that lists its items.
private fun secaoParentalPin(state: MutableState<String>): String = state.value

private fun secaoParentalDesbloqueado(state: MutableState<Boolean>): Boolean = state.value

private fun secaoParentalSetDesbloqueado(state: MutableState<Boolean>, valor: Boolean) {
    state.value = valor
}

private fun secaoParentalTexto(state: MutableState<String>): String = state.value

private fun secaoParentalErro(state: MutableState<String?>): String? = state.value

fun secaoParentalAba(state: MutableState<Aba>): Aba = state.value

// Keeps only the digits of the input, at most six of them.
internal fun secaoParentalFiltrarPin(state: MutableState<String>, entrada: String) {
    // Example: "12a3-4567" becomes "123456"; filtering runs before take, so non-digits never count
    // toward the six.
    secaoParentalSetPin(state, entrada.filter(fun(c: Char): Boolean = Character.isDigit(c)).take(6))
}

internal fun secaoParentalVerificar(
    ajustes: AjustesUiState,
    pin: MutableState<String>,
    desbloqueado: MutableState<Boolean>,
    erro: MutableState<String?>,
) {
    // A match also clears any earlier error; a mismatch leaves the unlock flag unchanged.
    if (secaoParentalPin(pin) == ajustes.parental.senha) {
        secaoParentalSetDesbloqueado(desbloqueado, true)
        secaoParentalSetErro(erro, null)
    } else {
        secaoParentalSetErro(erro, "Senha incorreta.")
    }
}

internal fun LazyListScope.secaoParentalLista(
    ajustes: AjustesUiState,
    itens: List<Category>,
    model: AjustesViewModel,
    senhaNova: MutableState<String>,
    aba: MutableState<Aba>,
) {
    SecaoParental(ajustes, model, senhaNova, aba)
    if (ajustes.carregandoCategorias) {
        // While categories load, a spinner follows the header.
        item(content = ConteudosAjustes.carregando)
    }
    // Only the count is passed, so the key and content lambdas look up each category by its
    // position in itens.
    items(
        count = itens.size,
        key = { chaveCategoria(aba, itens[it]) },
    ) { indice ->
        SecaoParentalItemContent(itens, ajustes, model, aba).invoke(this, indice)
    }
}

private fun secaoParentalSetPin(state: MutableState<String>, pin: String) {
    state.value = pin
}

/**
 * Passing null clears the message.
 */
private fun secaoParentalSetErro(state: MutableState<String?>, mensagem: String?) {
    state.value = mensagem
}
