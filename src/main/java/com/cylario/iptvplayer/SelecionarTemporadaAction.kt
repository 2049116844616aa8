package com.cylario.iptvplayer

// Ação de clique que seleciona uma temporada na lista.
internal class SelecionarTemporadaAction(
    private val viewModel: SeriesDetailViewModel,
    private val temporada: String
) : () -> Unit {
    /**
     * The season is fixed at construction, so each item holds its own instance.
     */
    override fun invoke() {
            viewModel.selecionarTemporada(temporada)
        }
}
