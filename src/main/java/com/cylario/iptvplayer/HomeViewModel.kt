/*
 * Drives the home screen of the player by keeping one HomeUiState flow that is rebuilt by copy
 * from repository replies, a content cache, the favorites store and the parental-control profile.
 * Choosing a tab clears the state and loads that tab's categories. The first category that is not
 * blocked is then selected on its own, and its items are loaded. The two Job fields let each new
 * load cancel the one before it. A blocked category asks for a password through pedindoSenha, and
 * a correct answer records its key in memory so later selections go straight through.
 */
package com.cylario.iptvplayer

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class HomeViewModel(app: Application) : AndroidViewModel(app) {

    private val favoritos = FavoritesManager(app.applicationContext)
    private val sessionManager = SessionManager(app.applicationContext)
    internal val cacheConteudo = CacheConteudo(app.applicationContext)
    private val perfis = PerfisManager(app.applicationContext)
    /**
     * Category keys unlocked by password; it lives only in memory, so a new view model asks for
     * the password again.
     */
    private val liberadas = mutableSetOf<String>()

    /**
     * Read afresh on every access; when it is null, the loaders stop and carregarCategorias and
     * carregarItens show the session error.
     */
    private val repo: IptvRepository?
        get() = AppSession.repository

    private val _uiState = MutableStateFlow(HomeUiState())
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()

    private var jobCategorias: Job? = null
    private var jobItens: Job? = null

    init {
        observarFavoritos()
        observarParental()
        carregarConta()
        selecionarAba(Aba.INICIO)
    }

    private fun carregarConta() {
        val repo = repo ?: return
        _uiState.update { it.copy(carregandoConta = true) }
        viewModelScope.launch {
            // On failure only the loading flag is cleared, so any earlier conta stays on screen.
            repo.getAccountInfo()
                .onSuccess { info -> _uiState.update { it.copy(conta = info, carregandoConta = false) } }
                .onFailure { _uiState.update { it.copy(carregandoConta = false) } }
        }
    }

    private fun observarParental() {
        viewModelScope.launch {
            perfis.parentalFlow.collect { parental ->
                _uiState.update { it.copy(bloqueadas = parental.bloqueadas) }
            }
        }
    }

    private fun observarFavoritos() {
        viewModelScope.launch {
            favoritos.favoritosFlow.collect { lista ->
                _uiState.update { it.copy(favoritos = lista) }
            }
        }
        viewModelScope.launch {
            favoritos.emAndamentoFlow.collect { lista ->
                _uiState.update { it.copy(emAndamento = lista) }
            }
        }
    }

    // Troca de aba: carrega categorias
    fun selecionarAba(aba: Aba) {
        // Returning to the same tab with categories already loaded keeps its state; recarregar
        // empties categorias first so that this check lets it reload.
        if (_uiState.value.aba == aba && _uiState.value.categorias.isNotEmpty()) return
        // A reply still pending for the previous tab is cancelled, so it cannot fill this one.
        jobCategorias?.cancel()
        jobItens?.cancel()
        _uiState.update {
            it.copy(
                aba = aba, categorias = emptyList(), categoriaSelecionada = null,
                itens = emptyList(), erro = null, busca = "",
                carregandoCategorias = false, carregandoItens = false
            )
        }
        // These two tabs have no categories; their content comes from the flows collected in init.
        if (aba == Aba.INICIO || aba == Aba.FAVORITOS) return
        carregarCategorias(aba)
    }

    private fun carregarCategorias(aba: Aba) {
        // erroSessao returns Unit, so this both reports the error and leaves the method.
        val repo = repo ?: return erroSessao()
        _uiState.update { it.copy(carregandoCategorias = true, erro = null) }
        jobCategorias = viewModelScope.launch {
            val chaveCache = when (aba) {
                Aba.CANAIS -> "cat_canais"
                Aba.FILMES -> "cat_filmes"
                Aba.SERIES -> "cat_series"
                else -> ""
            }
            // The full generic type is built at runtime so the cache can rebuild a List of
            // Category rather than raw maps.
            val tipoLista = TypeToken.getParameterized(List::class.java, Category::class.java).type

            val cached = cacheConteudo.ler<List<Category>>(chaveCache, tipoLista)
            // A cache hit skips the network; this class only reads the cache, never writes it.
            val result = if (cached != null) Result.success(cached) else when (aba) {
                Aba.CANAIS -> repo.getLiveCategories()
                Aba.FILMES -> repo.getVodCategories()
                Aba.SERIES -> repo.getSeriesCategories()
                else -> return@launch
            }
            result
                .onSuccess { lista ->
                    _uiState.update { it.copy(categorias = lista, carregandoCategorias = false) }
                    // Seleciona a primeira categoria que não esteja
                    // bloqueada pelo controle parental
                    val bloqueadas = _uiState.value.bloqueadas
                    // With categories A (key blocked) and B, B is chosen with porUsuario false, so
                    // no password prompt appears; if every category is blocked, nothing is
                    // selected and the item list stays empty.
                    lista.firstOrNull { categoria ->
                        val chave = chaveCategoria(aba, categoria.categoryId)
                        chave !in bloqueadas
                    }?.categoryId?.let { selecionarCategoria(it, porUsuario = false) }
                }
                .onFailure { e ->
                    _uiState.update { it.copy(carregandoCategorias = false, erro = e.message) }
                }
        }
    }

    fun selecionarCategoria(categoriaId: String?, porUsuario: Boolean = true) {
        // The favorites pseudo-category loads nothing and skips the parental check; its items come
        // from getFavoritosDaAba.
        if (categoriaId == CATEGORIA_FAVORITOS) {
            _uiState.update { it.copy(categoriaSelecionada = CATEGORIA_FAVORITOS, mostrandoFavoritosCategoria = true, itens = emptyList(), erro = null) }
            return
        }
        val atual = _uiState.value
        val chave = chaveCategoria(atual.aba, categoriaId)
        // A blocked key passes only after conferirSenhaParental has added it to liberadas; an
        // automatic selection is dropped silently.
        if (chave in atual.bloqueadas && chave !in liberadas) {
            // Só pede a senha quando a seleção veio do usuário
            if (porUsuario) _uiState.update { it.copy(pedindoSenha = chave) }
            return
        }
        _uiState.update { it.copy(categoriaSelecionada = categoriaId, mostrandoFavoritosCategoria = false, itens = emptyList(), erro = null) }
        carregarItens(categoriaId)
    }

    private fun carregarItens(categoriaId: String?) {
        val repo = repo ?: return erroSessao()
        val aba = _uiState.value.aba
        // Cancelling the earlier load keeps a slow reply for another category from overwriting
        // these items.
        jobItens?.cancel()
        _uiState.update { it.copy(carregandoItens = true) }
        jobItens = viewModelScope.launch {
            when (aba) {
                Aba.CANAIS -> repo.getLiveStreams(categoriaId).tratar { lista ->
                    lista.map {
                        // A missing id becomes 0 and a missing name becomes "Sem nome"; live items
                        // always get the extension "mp4".
                        ItemGrade(
                            id = (it.streamId ?: 0).toString(),
                            tipo = TipoConteudo.LIVE,
                            nome = it.name ?: "Sem nome",
                            capa = it.streamIcon,
                            extensao = "mp4",
                            numeroStream = it.streamId ?: 0
                        )
                    }
                }
                Aba.FILMES -> repo.getVodStreams(categoriaId).tratar { lista ->
                    lista.map {
                        ItemGrade(
                            id = (it.streamId ?: 0).toString(),
                            tipo = TipoConteudo.FILME,
                            nome = it.name ?: "Sem nome",
                            capa = it.streamIcon,
                            extensao = it.extension ?: "mp4",
                            numeroStream = it.streamId ?: 0,
                            nota = it.ratingValue
                        )
                    }
                }
                Aba.SERIES -> repo.getSeries(categoriaId).tratar { lista ->
                    lista.map {
                        ItemGrade(
                            id = (it.seriesId ?: 0).toString(),
                            tipo = TipoConteudo.SERIE,
                            nome = it.name ?: "Sem nome",
                            capa = it.cover,
                            extensao = "mp4",
                            numeroStream = it.seriesId ?: 0,
                            nota = it.rating?.toFloatOrNull() ?: 0f
                        )
                    }
                }
                else -> _uiState.update { it.copy(carregandoItens = false) }
            }
        }
    }

    /**
     * On success the mapped list replaces itens and clears erro; on failure itens stays as
     * selecionarCategoria left it, empty, and the message is shown.
     */
    private fun <T> Result<List<T>>.tratar(mapear: (List<T>) -> List<ItemGrade>) {
        onSuccess { dado -> _uiState.update { it.copy(itens = mapear(dado), carregandoItens = false, erro = null) } }
        onFailure { e -> _uiState.update { it.copy(carregandoItens = false, erro = e.message) } }
    }

    // Busca local sobre os itens carregados
    fun onBuscaChange(texto: String) {
        // Only the text is stored; filtering happens each time getItensFiltrados is called.
        _uiState.update { it.copy(busca = texto) }
    }

    // Favoritos visíveis conforme a aba atual
    fun getFavoritosDaAba(): List<ItemGrade> {
        val tipo = when (_uiState.value.aba) {
            Aba.FILMES -> TipoConteudo.FILME
            Aba.SERIES -> TipoConteudo.SERIE
            Aba.CANAIS -> TipoConteudo.LIVE
            else -> return emptyList()
        }
        // Only five fields are copied, so numeroStream and nota take ItemGrade's defaults.
        return _uiState.value.favoritos
            .filter { it.tipo == tipo }
            .map { ItemGrade(it.id, it.tipo, it.nome, it.capa, it.extensao) }
    }

    fun getItensFiltrados(): List<ItemGrade> {
        val state = _uiState.value
        // A blank query such as "  " returns every item; otherwise it is a case-insensitive
        // substring match, so "mat" finds "Matrix".
        return if (state.busca.isBlank()) state.itens
        else state.itens.filter { it.nome.contains(state.busca, ignoreCase = true) }
    }

    fun alternarFavorito(item: ItemGrade) {
        viewModelScope.launch {
            // The screen is not updated here; the change comes back through favoritosFlow,
            // collected in observarFavoritos.
            favoritos.alternarFavorito(
                ItemFavorito(item.id, item.tipo, item.nome, item.capa, item.extensao)
            )
        }
    }

    /**
     * Both id and tipo must match, since a channel and a movie can share the same numeric id text.
     */
    fun ehFavorito(id: String, tipo: TipoConteudo): Boolean =
        _uiState.value.favoritos.any { it.id == id && it.tipo == tipo }

    // Remove um item em andamento
    fun removerEmAndamento(item: ItemEmAndamento) {
        viewModelScope.launch { favoritos.removerEmAndamento(item.id, item.tipo) }
    }

    // ---------------- Controle parental ----------------

    // Confirma a senha digitada para liberar uma categoria pedida
    fun conferirSenhaParental(senha: String, aoAcertar: () -> Unit) {
        // With no pending request nothing happens; a wrong password changes nothing, leaves the
        // prompt open and does not call aoAcertar.
        val chave = _uiState.value.pedindoSenha ?: return
        viewModelScope.launch {
            if (perfis.conferirSenha(senha)) {
                // The key is added before the selection below, so the blocked-key check in
                // selecionarCategoria lets it pass.
                liberadas.add(chave)
                _uiState.update { it.copy(pedindoSenha = null) }
                // seleciona a categoria pedida (a chave já está liberada,
                // então não pede a senha de novo)
                val categoriaId = chave.substringAfter(":").takeIf { it != "todos" }
                selecionarCategoria(categoriaId, porUsuario = false)
                aoAcertar()
            }
        }
    }

    fun cancelarSenhaParental() {
        _uiState.update { it.copy(pedindoSenha = null) }
    }

    fun alternarSidebar() {
        _uiState.update { it.copy(sidebarAberta = !it.sidebarAberta) }
    }
    // ---------------- Sessão ----------------

    // Recarrega a aba atual, limpando o cache
    fun recarregar() {
        val aba = _uiState.value.aba
        // Clearing categorias defeats the early return in selecionarAba, so the same tab reloads.
        repo?.clearCache()
        _uiState.update { it.copy(categorias = emptyList()) }
        carregarConta()
        selecionarAba(aba)
    }

    fun sair(aoTerminar: () -> Unit) {
        viewModelScope.launch {
            // Logout runs first, then the session is cleared, and only then is the callback run,
            // all within this one coroutine.
            sessionManager.logout()
            AppSession.current = null
            aoTerminar()
        }
    }

    private fun erroSessao() {
        // Both loading flags are cleared because this can be reached from either loader.
        _uiState.update { it.copy(carregandoCategorias = false, carregandoItens = false, erro = "Sessão expirada. Faça login novamente.") }
    }

    companion object {
        // ID especial da categoria de favoritos
        const val CATEGORIA_FAVORITOS = "__favoritos__"
    }
}
