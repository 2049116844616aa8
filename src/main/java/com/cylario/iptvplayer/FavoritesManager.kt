/*
 * Persists favorites, in-progress playback positions and watched-episode IDs in one Preferences
 * DataStore, using Gson to encode the records as JSON. Favorites are a string set holding one JSON
 * object per item, in-progress entries are one JSON array string, and watched IDs are a plain
 * string set. Reads map the store's data flow or take its first emission. Each write runs inside a
 * single edit block, so the read-modify-write of each key is applied as one update. Entries that
 * fail to decode are dropped rather than thrown.
 */
package com.cylario.iptvplayer

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * The delegate keeps one store instance for this name, so every FavoritesManager shares the same
 * data.
 */
val Context.favStore: DataStore<Preferences> by preferencesDataStore(name = "iptv_favoritos")

class FavoritesManager(private val context: Context) {

    private val gson = Gson()

    // ── Favoritos ────────────────────────────────────────────────────────────

    val favoritosFlow: Flow<List<ItemFavorito>> = context.favStore.data.map { prefs ->
        (prefs[KEY_FAVORITOS] ?: emptySet()).mapNotNull { json ->
            runCatching { gson.fromJson(json, ItemFavorito::class.java) }.getOrNull()
        }
    }

    suspend fun listarFavoritos(): List<ItemFavorito> = favoritosFlow.first()

    // A match needs both id and tipo, so the same id under another TipoConteudo counts as a
    // different item.
    suspend fun ehFavorito(id: String, tipo: TipoConteudo): Boolean =
        listarFavoritos().any { it.id == id && it.tipo == tipo }

    // Returns true when the item was added and false when it was removed. Stored strings are
    // decoded and compared by id and tipo rather than by JSON text, so an entry whose other fields
    // changed still matches and gets removed.
    suspend fun alternarFavorito(item: ItemFavorito): Boolean {
        var virouFavorito = false
        context.favStore.edit { prefs ->
            val atuais = (prefs[KEY_FAVORITOS] ?: emptySet()).toMutableSet()
            // Find and remove existing entry with same id+tipo
            val jaExiste = atuais.firstOrNull { json ->
                runCatching { gson.fromJson(json, ItemFavorito::class.java) }
                    .getOrNull()?.let { it.id == item.id && it.tipo == item.tipo } == true
            }
            if (jaExiste != null) {
                atuais.remove(jaExiste)
                virouFavorito = false
            } else {
                // The set rejects an identical JSON string, but an item with the same id and tipo
                // has already taken the removal branch above.
                atuais.add(gson.toJson(item))
                virouFavorito = true
            }
            prefs[KEY_FAVORITOS] = atuais
        }
        // virouFavorito is assigned inside the edit lambda, which finishes before edit returns, so
        // the value matches the written data.
        return virouFavorito
    }

    // ── Em Andamento ─────────────────────────────────────────────────────────

    val emAndamentoFlow: Flow<List<ItemEmAndamento>> = context.favStore.data.map { prefs ->
        lerLista(prefs[KEY_ANDAMENTO]).filter { !it.concluido }.sortedByDescending { it.atualizadoEm }
    }

    suspend fun listarEmAndamento(): List<ItemEmAndamento> = emAndamentoFlow.first()

    // Gives 0L when no entry exists, including after completion, because salvarProgresso drops
    // concluded entries.
    suspend fun buscarProgresso(id: String, tipo: TipoConteudo): Long {
        val prefs = context.favStore.data.first()
        return lerLista(prefs[KEY_ANDAMENTO])
            .firstOrNull { it.id == id && it.tipo == tipo }
            ?.posicaoMs ?: 0L
    }

    /** IDs de episódios assistidos manualmente + concluídos automaticamente */
    suspend fun idsAssistidos(): Set<String> {
        val prefs = context.favStore.data.first()
        val manuais = prefs[KEY_ASSISTIDOS] ?: emptySet<String>()
        // With duracaoMs 3,600,000, any posicaoMs of 3,240,000 or more counts as watched; only ids
        // are returned, so tipo is ignored here.
        val concluídos = lerLista(prefs[KEY_ANDAMENTO])
            .filter { it.duracaoMs > 0 && it.posicaoMs >= it.duracaoMs * 0.90 }
            .map { it.id }
        return manuais + concluídos
    }

    /** Marca episódios como vistos manualmente */
    suspend fun marcarAssistidos(ids: Set<String>) {
        // Skips an empty write transaction.
        if (ids.isEmpty()) return
        context.favStore.edit { prefs ->
            val atuais = (prefs[KEY_ASSISTIDOS] ?: emptySet<String>()).toMutableSet()
            atuais.addAll(ids)
            prefs[KEY_ASSISTIDOS] = atuais
            // Remove do em-andamento
            val lista = lerLista(prefs[KEY_ANDAMENTO]).filter { it.id !in ids }
            // In-progress entries are filtered by id alone, across every tipo.
            prefs[KEY_ANDAMENTO] = gson.toJson(lista)
        }
    }

    /** Desmarca episódios (remove de assistidos) */
    suspend fun limparAssistidos(ids: Set<String>) {
        // Also drops matching in-progress entries, so a position at or above 90% no longer keeps
        // the id in idsAssistidos.
        context.favStore.edit { prefs ->
            val atuais = (prefs[KEY_ASSISTIDOS] ?: emptySet<String>()).toMutableSet()
            atuais.removeAll(ids)
            prefs[KEY_ASSISTIDOS] = atuais
            // Remove do em-andamento
            val lista = lerLista(prefs[KEY_ANDAMENTO]).filter { it.id !in ids }
            prefs[KEY_ANDAMENTO] = gson.toJson(lista)
        }
    }

    /** Progresso de séries: map id → posicaoMs */
    suspend fun progressosSalvos(): Map<String, Long> {
        val prefs = context.favStore.data.first()
        return lerLista(prefs[KEY_ANDAMENTO])
            .filter { it.tipo == TipoConteudo.SERIE && it.posicaoMs > 0 }
            .associate { it.id to it.posicaoMs }
    }

    suspend fun salvarProgresso(item: ItemEmAndamento) {
        // Live content, unknown durations and positions under 15,000 ms return without writing, so
        // an existing resume point for that item stays as it was.
        if (item.tipo == TipoConteudo.LIVE) return
        if (item.duracaoMs <= 0L) return
        if (item.posicaoMs < 15_000L) return

        context.favStore.edit { prefs ->
            val lista = lerLista(prefs[KEY_ANDAMENTO]).toMutableList()
            lista.removeAll { it.id == item.id && it.tipo == item.tipo }
            if (!item.concluido) {
                // The fresh timestamp puts this entry first after the descending sort; take keeps
                // the newest MAX_ANDAMENTO, so a 41st entry pushes out the oldest.
                lista.add(0, item.copy(atualizadoEm = System.currentTimeMillis()))
            }
            prefs[KEY_ANDAMENTO] = gson.toJson(lista.sortedByDescending { it.atualizadoEm }.take(MAX_ANDAMENTO))

            // Marca episódio como assistido automaticamente ao concluir
            if (item.concluido && item.tipo == TipoConteudo.SERIE) {
                // Only series episodes are marked; a concluded movie simply leaves the in-progress
                // list.
                val assistidos = (prefs[KEY_ASSISTIDOS] ?: emptySet<String>()).toMutableSet()
                assistidos.add(item.id)
                prefs[KEY_ASSISTIDOS] = assistidos
            }
        }
    }

    suspend fun removerEmAndamento(id: String, tipo: TipoConteudo) {
        context.favStore.edit { prefs ->
            val lista = lerLista(prefs[KEY_ANDAMENTO]).toMutableList()
            lista.removeAll { it.id == id && it.tipo == tipo }
            prefs[KEY_ANDAMENTO] = gson.toJson(lista)
        }
    }

    // Watched IDs survive, so episode check marks remain after a reset.
    suspend fun limparTudo() {
        context.favStore.edit { prefs ->
            prefs.remove(KEY_FAVORITOS)
            prefs.remove(KEY_ANDAMENTO)
            // Não remove KEY_ASSISTIDOS
        }
    }

    // Null, blank or malformed JSON yields an empty list, and the next write overwrites the bad
    // value.
    private fun lerLista(json: String?): List<ItemEmAndamento> {
        if (json.isNullOrBlank()) return emptyList()
        val type = object : TypeToken<List<ItemEmAndamento>>() {}.type
        return runCatching { gson.fromJson<List<ItemEmAndamento>>(json, type) }.getOrNull() ?: emptyList()
    }

    companion object {
        private val KEY_FAVORITOS  = stringSetPreferencesKey("favoritos_json")
        private val KEY_ANDAMENTO  = stringPreferencesKey("em_andamento_json")
        private val KEY_ASSISTIDOS = stringSetPreferencesKey("episodios_assistidos")
        /**
         * Upper bound on stored in-progress entries, enforced only in salvarProgresso.
         */
        private const val MAX_ANDAMENTO = 40
    }
}
