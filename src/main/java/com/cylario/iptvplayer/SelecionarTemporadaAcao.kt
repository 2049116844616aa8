/*
 * Wraps a chosen season as a no-argument callback that forwards it to selecionarTemporada.
 */
package com.cylario.iptvplayer

private class SelecionarTemporadaAcao(
    private val viewModel: SeriesDetailViewModel,
    private val temporada: String
) : () -> Unit {
    override fun invoke() {
        viewModel.selecionarTemporada(temporada)
    }
}
