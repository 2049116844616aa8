/*
 * Logs out, clears the shared session state, then opens the login screen.
 */
package com.cylario.iptvplayer

import androidx.navigation.NavHostController

suspend fun sairDaSessao(
    sessaoManager: SessionManager,
    nav: NavHostController
) {
    sessaoManager.logout()
    AppSession.current = null
    AppSession.forcarTelaLogin = true
    nav.navigate("login") {
        // Pops the back stack through home, so Back cannot return to it.
        popUpTo("home") {
            inclusive = true
        }
    }
}
