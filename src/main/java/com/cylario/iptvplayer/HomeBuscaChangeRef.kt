/*
 * Forwards each change to the search text to the view model's onBuscaChange.
 */
package com.cylario.iptvplayer

internal class HomeBuscaChangeRef(
    private val viewModel: HomeViewModel,
) : (String) -> Unit {
    override fun invoke(texto: String) {
        viewModel.onBuscaChange(texto)
    }
}
