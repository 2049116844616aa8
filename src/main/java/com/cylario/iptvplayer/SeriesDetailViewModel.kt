/*
 * Loads a series' details from the session repository and publishes them as one StateFlow of
 * DetalheSerieState for the screen. carregar runs first: it fills in the name, artwork, seasons
 * and episode map, then makes a second update with watched ids, saved progress and the continue
 * flag. atualizarAssistidos later recomputes those three fields from the episodes already in
 * state. Every update copies the current value, so any field not named is kept.
 */
package com.cylario.iptvplayer

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class SeriesDetailViewModel(app: Application) : AndroidViewModel(app) {

    val favoritos = FavoritesManager(app.applicationContext)
    private val _state = MutableStateFlow(DetalheSerieState())
    val state: StateFlow<DetalheSerieState> = _state.asStateFlow()

    fun carregar(serieId: String) {
        val repo = AppSession.repository
        val idInt = serieId.toIntOrNull()
        // With no repository or a non-numeric id, loading ends here with an error and no request
        // is made.
        if (repo == null || idInt == null) {
            _state.value = _state.value.copy(carregando = false, erro = "Conteúdo inválido ou sessão expirada.")
            return
        }

        _state.value = _state.value.copy(carregando = true, erro = null)

        viewModelScope.launch {
            val favorito = favoritos.ehFavorito(serieId, TipoConteudo.SERIE)
            repo.getSeriesInfo(idInt).onSuccess { resposta ->
                val info = resposta.info
                val episodios = resposta.episodes ?: emptyMap()
                // Season keys sort by their numeric value, and keys that are not numbers go last,
                // so "10", "2", "x" becomes "2", "10", "x".
                val temporadas = episodios.keys.sortedBy { it.toIntOrNull() ?: Int.MAX_VALUE }
                _state.value = _state.value.copy(
                    carregando = false,
                    nome = info?.name ?: "Série",
                    capa = info?.cover,
                    fundo = info?.backdrops?.firstOrNull(),
                    sinopse = info?.plot ?: "Sem sinopse disponível.",
                    elenco = info?.cast ?: "",
                    genero = info?.genre ?: "",
                    ano = info?.releaseDate?.take(4) ?: "",
                    temporadas = temporadas,
                    temporadaSelecionada = temporadas.firstOrNull(),
                    episodios = episodios,
                    favorito = favorito
                )
                val assistidos = favoritos.idsAssistidos()
                // The continue flag is true if any episode with an id has saved progress above
                // zero or is in the watched set; episodes without an id never count.
                val assistido = episodios.values.flatten().any { ep ->
                    ep.id?.let { favoritos.buscarProgresso(it, TipoConteudo.SERIE) > 0L } == true
                } || episodios.values.flatten().any { ep ->
                    ep.id?.let { it in assistidos } == true
                }
                _state.value = _state.value.copy(
                    temContinuar = assistido,
                    assistidos = assistidos,
                    progressos = favoritos.progressosSalvos()
                )
            }.onFailure {
                _state.value = _state.value.copy(carregando = false, erro = it.message)
            }
        }
    }

    fun atualizarAssistidos() {
        viewModelScope.launch {
            // Waits 700 ms, then applies the same watched and progress rule as carregar to the
            // episodes held in state.
            delay(700)
            val assistidos = favoritos.idsAssistidos()
            val episodios = _state.value.episodios.values.flatten()
            val assistido = episodios.any { ep ->
                ep.id?.let {
                    favoritos.buscarProgresso(it, TipoConteudo.SERIE) > 0L || it in assistidos
                } == true
            }
            _state.value = _state.value.copy(
                temContinuar = assistido,
                assistidos = assistidos,
                progressos = favoritos.progressosSalvos()
            )
        }
    }

    fun selecionarTemporada(temporada: String) {
        _state.value = _state.value.copy(temporadaSelecionada = temporada)
    }

    fun alternarFavorito(serieId: String) {
        // The name and cover come from whatever the state holds at call time, so they are only the
        // loaded values once carregar has succeeded.
        val atual = _state.value
        viewModelScope.launch {
            val item = ItemFavorito(serieId, TipoConteudo.SERIE, atual.nome, atual.capa)
            val agora = favoritos.alternarFavorito(item)
            _state.value = _state.value.copy(favorito = agora)
        }
    }
}
