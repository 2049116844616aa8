/*
 * Backs the settings screen with one AjustesUiState flow, which the UI observes read-only through
 * state. On creation it subscribes to the profile and parental-control flows of PerfisManager. It
 * also seeds the server list and current index from the remote config and the live session, then
 * loads the category lists. User actions run in viewModelScope, write through PerfisManager,
 * SessionManager and the global AppSession, and then patch the state with update, so each
 * coroutine changes only its own fields on the latest value. mensagem carries one-off feedback
 * that the UI clears with limparMensagem.
 */
package com.cylario.iptvplayer

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class AjustesViewModel(app: Application) : AndroidViewModel(app) {
    private val contexto = app.applicationContext
    internal val perfisManager = PerfisManager(contexto)
    internal val sessionManager = SessionManager(contexto)

    internal val _state = MutableStateFlow(AjustesUiState())
    val state: StateFlow<AjustesUiState> = _state.asStateFlow()

    init {
        viewModelScope.launch {
            perfisManager.perfisFlow.collect { perfis ->
                val idAtivo = perfisManager.idAtivo()
                _state.update { it.copy(perfis = perfis, perfilAtivo = idAtivo) }
            }
        }
        viewModelScope.launch {
            // parentalCarregado turns true on the first emission, letting the UI tell "not loaded
            // yet" from an empty parental setting.
            perfisManager.parentalFlow.collect { parental ->
                _state.update { it.copy(parental = parental, parentalCarregado = true) }
            }
        }
        // A one-time snapshot: if the remote config is absent the list is empty, and with no
        // session servidorAtual falls back to 0.
        _state.update { state ->
            state.copy(
                servidores = ConfigRemota.config?.dnsLista ?: emptyList(),
                servidorAtual = AppSession.current?.indiceDns ?: 0
            )
        }
        carregarCategorias()
    }

    private fun carregarCategorias() {
        // With no repository nothing is loaded and carregandoCategorias stays false.
        val repository = AppSession.repository ?: return
        _state.update { it.copy(carregandoCategorias = true) }
        viewModelScope.launch {
            // The three requests run one after another; a failed one yields an empty list for that
            // tab and no message.
            val canais = repository.getLiveCategories().getOrNull() ?: emptyList()
            val filmes = repository.getVodCategories().getOrNull() ?: emptyList()
            val series = repository.getSeriesCategories().getOrNull() ?: emptyList()
            _state.update {
                it.copy(
                    categoriasCanais = canais,
                    categoriasFilmes = filmes,
                    categoriasSeries = series,
                    carregandoCategorias = false
                )
            }
        }
    }

    fun trocarServidor(indice: Int) {
        val servidores = _state.value.servidores
        val session = AppSession.current ?: return
        // Without a session or with an out-of-range index the call returns before any state
        // changes.
        if (indice !in servidores.indices) return
        _state.update { it.copy(trocandoServidor = true, mensagem = null) }

        viewModelScope.launch {
            val servidor = servidores[indice]
            // Trial login against the candidate server; an exception or an unauthenticated reply
            // counts as failure and keeps the current server. Messages are 1-based, so a failure
            // at indice 1 shows "O Servidor 2 não respondeu.".
            val ok = withContext(Dispatchers.IO) {
                try {
                    val api = XtreamClient.getApi(XtreamClient.normalizeUrl(servidor))
                    val resposta = api.login(session.username, session.password)
                    resposta.userInfo?.isAuthenticated() == true
                } catch (e: Exception) {
                    false
                }
            }
            if (!ok) {
                _state.update {
                    it.copy(
                        trocandoServidor = false,
                        mensagem = "O Servidor ${indice + 1} não respondeu."
                    )
                }
                return@launch
            }

            val normalizado = XtreamClient.normalizeUrl(servidor)
            // The new server is persisted and then set in memory; the credentials are kept and
            // only serverUrl and indiceDns change.
            sessionManager.trocarServidor(normalizado, indice)
            AppSession.current = session.copy(serverUrl = normalizado, indiceDns = indice)
            _state.update {
                it.copy(
                    servidorAtual = indice,
                    trocandoServidor = false,
                    mensagem = "Conectado ao Servidor ${indice + 1}."
                )
            }
        }
    }

    fun prepararNovoAcesso(aoIr: () -> Unit) {
        viewModelScope.launch {
            // The flag is set before the callback, so whatever aoIr opens already sees it.
            AppSession.forcarTelaLogin = true
            aoIr()
        }
    }

    fun usarPerfil(perfil: Perfil, aoTrocar: () -> Unit) {
        viewModelScope.launch {
            perfisManager.definirAtivo(perfil.id)
            sessionManager.saveSession(perfil.servidor, perfil.usuario, perfil.senha, "", perfil.indiceDns)
            AppSession.current = Session(perfil.servidor, perfil.usuario, perfil.senha, indiceDns = perfil.indiceDns)
            // The cached lists belong to the previous account; the Home refetches them for this one.
            CacheConteudo(contexto).limparTudo()
            aoTrocar()
        }
    }

    fun removerPerfil(id: String) {
        viewModelScope.launch { perfisManager.remover(id) }
    }

    fun renomearPerfil(perfil: Perfil, nome: String) {
        viewModelScope.launch {
            perfisManager.salvarPerfil(perfil.copy(nome = nome))
        }
    }

    fun definirSenha(senha: String) {
        viewModelScope.launch {
            perfisManager.definirSenha(senha)
            // parental is re-read right after the write, so the new setting and its message arrive
            // in one update; a blank password switches control off.
            _state.update {
                it.copy(
                    parental = perfisManager.parental(),
                    parentalCarregado = true,
                    mensagem = if (senha.isBlank()) "Controle parental desligado." else "Senha definida."
                )
            }
        }
    }

    fun alternarBloqueio(aba: Aba, categoriaId: String?) {
        viewModelScope.launch {
            // chaveCategoria builds the key from the tab and the category id, which may be null;
            // each call toggles that key.
            perfisManager.alternarBloqueio(chaveCategoria(aba, categoriaId))
            _state.update { it.copy(parental = perfisManager.parental()) }
        }
    }

    fun limparMensagem() {
        _state.update { it.copy(mensagem = null) }
    }

}
