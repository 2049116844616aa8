package com.cylario.iptvplayer

/**
 * State of the login screen. checkingSession starts true, so "Entrando..." shows until the saved
 * session has been checked.
 */
data class LoginUiState(
    val serverUrl: String = "",
    val username: String = "",
    val password: String = "",
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val statusTentativa: String = "",
    val autenticado: Boolean = false,
    val checkingSession: Boolean = true,
    val perfisSalvos: List<Perfil> = emptyList(),
    val dnsFixo: Boolean = false,
    val nomeApp: String = "PlayerSync",
    val logoUrl: String = "",
    val avisoLogin: String = ""
)
