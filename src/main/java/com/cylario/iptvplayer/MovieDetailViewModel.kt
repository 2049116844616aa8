/*
 * Loads one movie's details into a state flow for the screen and toggles whether that movie is a
 * favorite. carregar checks the session repository and the numeric id, then in a coroutine reads
 * the favorite flag and saved progress and fetches the VOD info. It folds either the result or the
 * error into one DetalheFilmeState. alternarFavorito builds its entry from the current state, so
 * its name, cover and extension come from an earlier carregar.
 */
package com.cylario.iptvplayer

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class MovieDetailViewModel(app: Application) : AndroidViewModel(app) {

    private val favoritos = FavoritesManager(app.applicationContext)
    private val _state = MutableStateFlow(DetalheFilmeState())
    val state: StateFlow<DetalheFilmeState> = _state.asStateFlow()

    fun carregar(filmeId: String) {
        val repository = AppSession.repository
        val streamId = filmeId.toIntOrNull()

        // A non-numeric id such as "abc" turns into null here, so the screen shows the error and
        // no request is made.
        if (repository == null || streamId == null) {
            _state.value = _state.value.copy(
                carregando = false,
                erro = "Conteúdo inválido ou sessão expirada."
            )
            return
        }

        // Clears any earlier error and records the id before the fetch, so the screen shows
        // loading while it waits.
        _state.value = _state.value.copy(carregando = true, erro = null, streamId = streamId)
        viewModelScope.launch {
            val favorito = favoritos.ehFavorito(filmeId, TipoConteudo.FILME)
            val progresso = favoritos.buscarProgresso(filmeId, TipoConteudo.FILME)
            repository.getVodInfo(streamId)
                .onSuccess { resposta ->
                    val info = resposta.info
                    // Missing fields fall back to defaults: the name becomes "Filme", the year
                    // keeps the first four characters ("2019-05-10" gives "2019"), a non-numeric
                    // rating becomes 0, and the extension becomes "mp4".
                    _state.value = _state.value.copy(
                        carregando = false,
                        nome = resposta.movieData?.name ?: "Filme",
                        capa = info?.image ?: info?.coverBig,
                        fundo = info?.backdrops?.firstOrNull(),
                        sinopse = info?.plot ?: "Sem sinopse disponível.",
                        elenco = info?.cast.orEmpty(),
                        diretor = info?.director.orEmpty(),
                        genero = info?.genre.orEmpty(),
                        ano = info?.releaseDate?.take(4).orEmpty(),
                        duracao = info?.duration.orEmpty(),
                        nota = info?.rating?.toFloatOrNull() ?: 0f,
                        extensao = resposta.movieData?.containerExtension ?: "mp4",
                        favorito = favorito,
                        posicaoSalvaMs = progresso
                    )
                }
                .onFailure {
                    _state.value = _state.value.copy(carregando = false, erro = it.message)
                }
        }
    }

    fun alternarFavorito(filmeId: String) {
        // The state is read before the coroutine starts, so the entry uses the name and cover
        // shown when the call is made.
        val estadoAtual = _state.value
        viewModelScope.launch {
            val novoValor = favoritos.alternarFavorito(
                ItemFavorito(
                    id = filmeId,
                    tipo = TipoConteudo.FILME,
                    nome = estadoAtual.nome,
                    capa = estadoAtual.capa,
                    extensao = estadoAtual.extensao
                )
            )
            // Stores the value the manager returns instead of negating the old flag.
            _state.value = _state.value.copy(favorito = novoValor)
        }
    }
}
