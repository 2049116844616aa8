/*
 * Runs the login screen. It keeps one immutable LoginUiState in a StateFlow and replaces it with a
 * copy on every event. On creation it mirrors the saved profiles into the state, applies the
 * remote config and tries an automatic login from the stored session. If the saved server rejects
 * that session, it falls back across the configured DNS list. A manual login tries the typed
 * server, or the fixed DNS list in order, and records the first success in storage, the profile
 * list and AppSession. Otherwise it shows the message of the last failure.
 */
package com.cylario.iptvplayer

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class LoginViewModel(app: Application) : AndroidViewModel(app) {

    private val contexto = app.applicationContext
    private val sessionManager = SessionManager(contexto)
    private val perfis = PerfisManager(contexto)

    /**
     * This is the only writable state. Each update reads the current value and writes a copy, so
     * fields not named in copy keep their values.
     */
    private val _uiState = MutableStateFlow(LoginUiState())
    val uiState: StateFlow<LoginUiState> = _uiState.asStateFlow()

    init {
        // A ViewModel survives configuration changes, so iniciar runs once per instance, not on
        // each rotation.
        iniciar()
    }

    private fun iniciar() {
        viewModelScope.launch {
            // This has its own launch because collect suspends while the flow keeps emitting.
            // Sharing one coroutine would hold up the config load and session check below.
            perfis.perfisFlow.collect { lista ->
                _uiState.value = _uiState.value.copy(perfisSalvos = lista)
            }
        }
        viewModelScope.launch {
            // The config load is awaited before config is read, so dnsFixo and the login text are
            // set before the session check uses dnsLista. When config is null, the LoginUiState
            // defaults remain.
            ConfigRemota.carregar(contexto)
            val cfg = ConfigRemota.config
            if (cfg != null) {
                // dnsFixo needs both the flag and a non-empty list. With usarDnsFixo true and an
                // empty list, the typed server field stays in use.
                _uiState.value = _uiState.value.copy(
                    dnsFixo = cfg.usarDnsFixo && cfg.dnsLista.isNotEmpty(),
                    nomeApp = cfg.nomeApp,
                    logoUrl = cfg.logoUrl,
                    avisoLogin = cfg.avisoLogin
                )
            }

            // This is a one-shot flag. It is reset before returning, so the next ViewModel tries
            // auto-login again. On this path the stored session is neither read nor validated.
            if (AppSession.forcarTelaLogin) {
                AppSession.forcarTelaLogin = false
                _uiState.value = _uiState.value.copy(checkingSession = false)
                return@launch
            }

            val sessao = sessionManager.getSession()
            if (sessao != null) {
                // Only a session that some server reports as authenticated and active reaches
                // AppSession.current. A failed validation leaves the stored session untouched.
                val sessaoAtiva = validarOuTrocarServidor(sessao)
                if (sessaoAtiva != null) {
                    AppSession.current = sessaoAtiva
                    _uiState.value = _uiState.value.copy(autenticado = true, checkingSession = false)
                    return@launch
                }
            }
            // checkingSession is cleared on every path, so the screen stops waiting even when auto-login
            // fails.
            _uiState.value = _uiState.value.copy(checkingSession = false)
        }
    }

    // Tries the saved server first; if it fails, tries the other configured DNS entries and switches to the first that works.
    private suspend fun validarOuTrocarServidor(sessao: Session): Session? {
        val infoAtual = tentarLogin(sessao.serverUrl, sessao.username, sessao.password)
        // The saved session is returned unchanged, with nothing written to storage.
        if (infoAtual != null) return sessao

        // Without remote config the list is empty, so validation ends after the saved server
        // fails.
        val dnsLista = ConfigRemota.config?.dnsLista ?: emptyList()
        if (dnsLista.isEmpty()) return null
        // Indices count the whole list, skipped entries included, so indiceDns always points into
        // dnsLista as configured.
        for ((indice, dns) in dnsLista.withIndex()) {
            // Skips the entry of the saved serverUrl, which was already tried just above. A typed
            // server is also saved with index 0, so the index alone does not tell the entry.
            if (XtreamClient.normalizeUrl(dns) == sessao.serverUrl) continue
            val info = tentarLogin(dns, sessao.username, sessao.password)
            if (info != null) {
                val novaUrl = XtreamClient.normalizeUrl(dns)
                // The new URL and index are persisted so the next start tries the working server
                // first. The returned copy keeps the old username, password and expDate.
                sessionManager.trocarServidor(novaUrl, indice)
                return sessao.copy(serverUrl = novaUrl, indiceDns = indice)
            }
        }
        return null
    }

    private suspend fun tentarLogin(servidor: String, usuario: String, senha: String): UserInfo? =
        withContext(Dispatchers.IO) {
            // Any exception becomes null, so callers cannot tell a wrong password from an
            // unreachable server. Credentials are trimmed to match what login() saves.
            try {
                val api = XtreamClient.getApi(XtreamClient.normalizeUrl(servidor))
                val resposta = api.login(usuario.trim(), senha.trim())
                val userInfo = resposta.userInfo
                if (userInfo != null && userInfo.isAuthenticated() && userInfo.isActive()) userInfo else null
            } catch (_: Exception) {
                null
            }
        }

    /**
     * Each edit clears errorMessage, so a stale error disappears as soon as the user types.
     */
    fun onServerChange(v: String) { _uiState.value = _uiState.value.copy(serverUrl = v, errorMessage = null) }
    fun onUsernameChange(v: String) { _uiState.value = _uiState.value.copy(username = v, errorMessage = null) }
    fun onPasswordChange(v: String) { _uiState.value = _uiState.value.copy(password = v, errorMessage = null) }

    /**
     * This fills the form and runs the normal login. When dnsFixo is on, the profile's servidor is
     * ignored and the fixed list is used instead.
     */
    fun entrarComPerfil(perfil: Perfil) {
        _uiState.value = _uiState.value.copy(
            serverUrl = perfil.servidor,
            username = perfil.usuario,
            password = perfil.senha
        )
        login()
    }

    /**
     * Checks run in the order username, password, server and stop at the first problem. With a
     * blank username and a blank password, only the username message shows. Whitespace-only counts
     * as blank.
     */
    fun login() {
        val s = _uiState.value
        if (s.username.isBlank()) {
            _uiState.value = s.copy(errorMessage = "Informe o usuário.")
            return
        }
        if (s.password.isBlank()) {
            _uiState.value = s.copy(errorMessage = "Informe a senha.")
            return
        }

        // With dnsFixo the typed server is not required. The list is re-read from ConfigRemota,
        // and an empty result is caught just below.
        val dnsLista: List<String> = if (s.dnsFixo) {
            ConfigRemota.config?.dnsLista ?: emptyList()
        } else {
            if (s.serverUrl.isBlank()) {
                _uiState.value = s.copy(errorMessage = "Informe o endereço do servidor (DNS).")
                return
            }
            listOf(s.serverUrl)
        }
        if (dnsLista.isEmpty()) {
            _uiState.value = s.copy(errorMessage = "Nenhum servidor configurado. Fale com o suporte.")
            return
        }

        // isLoading is set before the coroutine starts, so the screen shows it at once.
        _uiState.value = s.copy(isLoading = true, errorMessage = null)

        viewModelScope.launch {
            // Every failed attempt overwrites this message. If the first of three servers rejects
            // the password and the third times out, the timeout message is shown.
            var ultimoErro = "Não foi possível conectar."
            for ((indice, dns) in dnsLista.withIndex()) {
                // Attempts count from 1, so the second of three entries shows 2 de 3. A single
                // entry gets the generic text.
                _uiState.value = _uiState.value.copy(
                    statusTentativa = if (dnsLista.size > 1) "Tentando servidor ${indice + 1} de ${dnsLista.size}..." else "Conectando..."
                )
                val resultado: UserInfo? = try {
                    val api = XtreamClient.getApi(XtreamClient.normalizeUrl(dns))
                    // Only the network call moves to IO. State updates stay on viewModelScope's
                    // dispatcher.
                    val resposta = withContext(Dispatchers.IO) {
                        api.login(s.username.trim(), s.password.trim())
                    }
                    val userInfo = resposta.userInfo
                    // Checks run in the order null, authentication, active. An account failing
                    // both of the last two reports the credentials message.
                    when {
                        userInfo == null -> {
                            ultimoErro = "O servidor respondeu de forma inesperada."
                            null
                        }
                        !userInfo.isAuthenticated() -> {
                            ultimoErro = "Usuário ou senha incorretos."
                            null
                        }
                        !userInfo.isActive() -> {
                            ultimoErro = "Esta conta está inativa ou expirada."
                            null
                        }
                        else -> userInfo
                    }
                } catch (e: Exception) {
                    ultimoErro = traduzirErro(e)
                    null
                }

                if (resultado != null) {
                    // The session stores the normalized URL, the trimmed credentials and the index
                    // of the entry that worked.
                    val urlNormalizada = XtreamClient.normalizeUrl(dns)
                    val sessao = Session(
                        serverUrl = urlNormalizada,
                        username = s.username.trim(),
                        password = s.password.trim(),
                        expDate = resultado.expDate ?: "",
                        indiceDns = indice
                    )
                    // Writes happen in order: storage, profile record, in-memory session, then the
                    // UI flag. So everything is recorded before the screen reacts to autenticado.
                    sessionManager.saveSession(
                        sessao.serverUrl, sessao.username, sessao.password,
                        sessao.expDate, sessao.indiceDns
                    )
                    perfis.registrarAcesso(
                        sessao.serverUrl, sessao.username, sessao.password, sessao.indiceDns
                    )
                    AppSession.current = sessao
                    _uiState.value = _uiState.value.copy(
                        statusTentativa = "",
                        isLoading = false,
                        autenticado = true
                    )
                    // The loop stops at the first working server, and later entries are not tried.
                    return@launch
                }
            }
            // This is reached only when every entry failed.
            _uiState.value = _uiState.value.copy(statusTentativa = "", isLoading = false, errorMessage = ultimoErro)
        }
    }

    /**
     * Common network exceptions get fixed texts. Any other exception shows its own message, or a
     * generic text when the message is null.
     */
    private fun traduzirErro(e: Exception): String = when (e) {
        is UnknownHostException -> "Servidor não encontrado."
        is SocketTimeoutException -> "O servidor demorou demais para responder."
        is ConnectException -> "Não foi possível conectar. Verifique sua internet."
        else -> "Falha ao conectar: ${e.message ?: "erro desconhecido"}"
    }

    fun logout() {
        viewModelScope.launch {
            sessionManager.logout()
            // The in-memory session is cleared only after the stored session has been removed.
            AppSession.current = null
            val cfg = ConfigRemota.config
            // Rebuilds a fresh state rather than copying, which drops the form fields and errors.
            // The saved profiles are kept; remote config is reapplied, with defaults when it is absent.
            _uiState.value = LoginUiState(
                perfisSalvos = _uiState.value.perfisSalvos,
                dnsFixo = cfg?.usarDnsFixo == true && (cfg.dnsLista.isNotEmpty()),
                nomeApp = cfg?.nomeApp ?: "PlayerSync",
                logoUrl = cfg?.logoUrl ?: "",
                avisoLogin = cfg?.avisoLogin ?: "",
                checkingSession = false
            )
        }
    }
}
