/*
 * Stores login profiles, the active profile id and parental-control settings as JSON strings in a
 * preferences DataStore. Reads go through flows that decode the JSON and fall back to an empty
 * list or a default config when the stored text is blank or fails to parse. Profile writes read,
 * modify and rewrite the whole list inside one edit transaction. The parental helpers instead read
 * the current config first and then save a full copy in a separate edit.
 */
package com.cylario.iptvplayer

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

private val Context.perfisStore: DataStore<Preferences> by preferencesDataStore(name = "iptv_perfis")

fun chaveCategoria(aba: Aba, categoriaId: String?): String =
    "${aba.name}:${categoriaId ?: "todos"}"

class PerfisManager(private val context: Context) {

    companion object {
        private val KEY_PERFIS    = stringPreferencesKey("perfis_json")
        private val KEY_ATIVO     = stringPreferencesKey("perfil_ativo")
        private val KEY_PARENTAL  = stringPreferencesKey("parental_json")
    }

    private val gson = Gson()

    val perfisFlow: Flow<List<Perfil>> = context.perfisStore.data.map { p ->
        ler(p[KEY_PERFIS])
    }

    val parentalFlow: Flow<ConfigParental> = context.perfisStore.data.map { p ->
        lerParental(p[KEY_PARENTAL])
    }

    suspend fun listar(): List<Perfil> = perfisFlow.first()

    suspend fun idAtivo(): String? = context.perfisStore.data.first()[KEY_ATIVO]

    suspend fun salvarPerfil(perfil: Perfil) {
        context.perfisStore.edit { p ->
            val lista = ler(p[KEY_PERFIS]).toMutableList()
            val i = lista.indexOfFirst { it.id == perfil.id }
            // Replaces the profile with the same id or adds a new one, and always makes the saved
            // profile the active one.
            if (i >= 0) lista[i] = perfil else lista.add(perfil)
            p[KEY_PERFIS] = gson.toJson(lista)
            p[KEY_ATIVO]  = perfil.id
        }
    }

    suspend fun definirAtivo(id: String) {
        context.perfisStore.edit { p -> p[KEY_ATIVO] = id }
    }

    suspend fun remover(id: String) {
        context.perfisStore.edit { p ->
            val lista = ler(p[KEY_PERFIS]).filter { it.id != id }
            p[KEY_PERFIS] = gson.toJson(lista)
            // When the active profile is removed, the first remaining profile becomes active, or
            // an empty string if none remain.
            if (p[KEY_ATIVO] == id) p[KEY_ATIVO] = lista.firstOrNull()?.id ?: ""
        }
    }

    suspend fun registrarAcesso(servidor: String, usuario: String, senha: String, indiceDns: Int) {
        val lista = listar()
        // Matches on user and server only. A match keeps its id and name but takes the new
        // password and DNS index. Listing and saving happen in separate transactions.
        val existente = lista.find { it.usuario == usuario && it.servidor == servidor }
        val perfil =
            if (existente != null) existente.copy(senha = senha, indiceDns = indiceDns)
            else Perfil(nome = usuario, servidor = servidor, usuario = usuario, senha = senha, indiceDns = indiceDns)
        salvarPerfil(perfil)
    }

    private fun ler(json: String?): List<Perfil> {
        if (json.isNullOrBlank()) return emptyList()
        val tipo = object : TypeToken<List<Perfil>>() {}.type
        return try {
            // Gson can return null, for example for the text "null", and any exception also yields
            // an empty list, so corrupt data reads as no profiles.
            gson.fromJson<List<Perfil>>(json, tipo) ?: emptyList()
        } catch (e: Throwable) { emptyList() }
    }

    // ── Controle parental ──
    suspend fun parental(): ConfigParental = parentalFlow.first()

    suspend fun salvarParental(cfg: ConfigParental) {
        context.perfisStore.edit { p -> p[KEY_PARENTAL] = gson.toJson(cfg) }
    }

    /** Define/troca a senha mestre (vazia = desativa). */
    suspend fun definirSenha(senha: String) {
        val atual = parental()
        // A blank password turns protection off, but the blank value is still stored.
        salvarParental(atual.copy(ativo = senha.isNotBlank(), senha = senha))
    }

    /** Confere a senha mestre. */
    suspend fun conferirSenha(senha: String): Boolean {
        val atual = parental()
        // Returns false whenever no password is set, even if the input is also blank.
        return !atual.senha.isNullOrBlank() && atual.senha == senha
    }

    /** Alterna o bloqueio de uma chave (grupo/canal/filme/serie). */
    suspend fun alternarBloqueio(chave: String) {
        val atual = parental()
        val novo = atual.bloqueadas.toMutableSet()
        // remove returns false when the key is absent, so the key is added then; otherwise
        // removing it turns the block off.
        if (!novo.remove(chave)) novo.add(chave)
        salvarParental(atual.copy(bloqueadas = novo))
    }

    private fun lerParental(json: String?): ConfigParental {
        if (json.isNullOrBlank()) return ConfigParental()
        // Like the profile reader, any null result or parse failure falls back to the default
        // config.
        return try { gson.fromJson(json, ConfigParental::class.java) ?: ConfigParental() }
        catch (e: Throwable) { ConfigParental() }
    }
}
