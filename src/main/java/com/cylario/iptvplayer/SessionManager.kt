/*
 * Stores one login session (server URL, username, password, logged-in flag, expiry text and DNS
 * index) in a Preferences DataStore and reads it back. saveSession writes every field at once,
 * trocarServidor changes only the server and DNS index, logout drops the flag and password, and
 * clearAll removes everything. getSession rebuilds a Session from a single snapshot, while
 * isLoggedIn follows the flag as it changes.
 */
package com.cylario.iptvplayer

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import androidx.datastore.preferences.preferencesDataStore

/**
 * The delegate creates the store once and reuses it, so every SessionManager reads and writes the
 * same file.
 */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "iptv_sessao")

class SessionManager(private val context: Context) {

    companion object {
        private val KEY_SERVER = stringPreferencesKey("server_url")
        private val KEY_USER = stringPreferencesKey("username")
        private val KEY_PASS = stringPreferencesKey("password")
        private val KEY_LOGGED = booleanPreferencesKey("is_logged_in")
        private val KEY_EXP = stringPreferencesKey("exp_date")
        // índice do DNS salvo junto com a sessão
        private val KEY_DNS_INDEX = intPreferencesKey("dns_index")
    }

    // Emits false until the flag is first written, then emits again after each edit, including
    // logout and clearAll.
    val isLoggedIn: Flow<Boolean> = context.dataStore.data.map { prefs ->
        prefs[KEY_LOGGED] ?: false
    }

    suspend fun saveSession(
        serverUrl: String,
        username: String,
        password: String,
        expDate: String? = null,
        indiceDns: Int = 0
    ) {
        context.dataStore.edit { prefs ->
            prefs[KEY_SERVER] = serverUrl
            prefs[KEY_USER] = username
            prefs[KEY_PASS] = password
            prefs[KEY_LOGGED] = true
            // A missing expiry is stored as an empty string, so getSession returns "" for both
            // cases.
            prefs[KEY_EXP] = expDate ?: ""
            prefs[KEY_DNS_INDEX] = indiceDns
        }
    }

    // atualiza apenas o servidor e o índice de DNS sem tocar em user/password
    suspend fun trocarServidor(serverUrl: String, indiceDns: Int) {
        context.dataStore.edit { prefs ->
            prefs[KEY_SERVER] = serverUrl
            prefs[KEY_DNS_INDEX] = indiceDns
        }
    }

    suspend fun getSession(): Session? {
        val prefs = context.dataStore.data.first()
        // A missing key returns null here, but after logout the password is "" rather than
        // missing, so the flag check below rejects that case.
        val server = prefs[KEY_SERVER] ?: return null
        val user = prefs[KEY_USER] ?: return null
        val pass = prefs[KEY_PASS] ?: return null
        val logged = prefs[KEY_LOGGED] ?: false
        if (!logged || server.isBlank()) return null
        return Session(
            serverUrl = server,
            username = user,
            password = pass,
            expDate = prefs[KEY_EXP] ?: "",
            indiceDns = prefs[KEY_DNS_INDEX] ?: 0   // ← devolve o índice salvo
        )
    }

    suspend fun logout() {
        context.dataStore.edit { prefs ->
            prefs[KEY_LOGGED] = false
            // Server, user and DNS index stay stored, yet getSession returns null because the flag
            // is false.
            prefs[KEY_PASS] = ""
        }
    }

    suspend fun clearAll() {
        // After this, getSession returns null at the first missing key.
        context.dataStore.edit { it.clear() }
    }
}
