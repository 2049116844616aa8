/*
 * Keeps values as JSON files under the app's files directory, one file per key, each wrapped with
 * the time it was saved. salvar writes the wrapper, and ler, valido and idadeDoCache reread it to
 * judge its age against VALIDADE_MS. Every call runs on the IO dispatcher and swallows exceptions,
 * returning null, false or Long.MAX_VALUE instead.
 */
package com.cylario.iptvplayer

import android.content.Context
import com.google.gson.Gson
import java.io.File
import java.lang.reflect.Type
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CacheConteudo(context: Context) {

    private val gson = Gson()
    private val dir = File(context.filesDir, "cache_conteudo").also { it.mkdirs() }

    companion object {
        // Validade padrão: 24h
        const val VALIDADE_MS = 24L * 3600 * 1000
    }

    /**
     * quando is the save time in epoch ms. json is the value already serialized, so the file nests
     * a JSON string that is parsed with the caller's type only after the age check passes.
     */
    private data class Envelope(val quando: Long, val json: String)

    suspend fun <T> salvar(chave: String, dado: T) = withContext(Dispatchers.IO) {
        try {
            val env = Envelope(System.currentTimeMillis(), gson.toJson(dado))
            File(dir, "$chave.json").writeText(gson.toJson(env))
        } catch (_: Exception) { }
    }

    suspend fun <T> ler(chave: String, tipo: Type): T? = withContext(Dispatchers.IO) {
        try {
            val f = File(dir, "$chave.json")
            if (!f.exists()) return@withContext null
            val env = gson.fromJson(f.readText(), Envelope::class.java) ?: return@withContext null
            // With a save at time 0, a read at 86,400,001 ms is too old and yields null, and the
            // stale file stays on disk.
            if (System.currentTimeMillis() - env.quando > VALIDADE_MS) return@withContext null
            gson.fromJson<T>(env.json, tipo)
        } catch (_: Exception) { null }
    }

    /** true se existe cache não vencido (dentro de VALIDADE_MS) */
    suspend fun valido(chave: String): Boolean = withContext(Dispatchers.IO) {
        try {
            val f = File(dir, "$chave.json")
            if (!f.exists()) return@withContext false
            val env = gson.fromJson(f.readText(), Envelope::class.java) ?: return@withContext false
            System.currentTimeMillis() - env.quando <= VALIDADE_MS
        } catch (_: Exception) { false }
    }

    /** Idade do cache em ms (Long.MAX_VALUE = inexistente/corrompido) */
    suspend fun idadeDoCache(chave: String): Long = withContext(Dispatchers.IO) {
        try {
            val f = File(dir, "$chave.json")
            if (!f.exists()) return@withContext Long.MAX_VALUE
            val env = gson.fromJson(f.readText(), Envelope::class.java)
                ?: return@withContext Long.MAX_VALUE
            System.currentTimeMillis() - env.quando
        } catch (_: Exception) { Long.MAX_VALUE }
    }

    /** Limpa todo o cache */
    suspend fun limparTudo() = withContext(Dispatchers.IO) {
        // Removes only the files inside the directory, not the directory itself.
        try { dir.listFiles()?.forEach { it.delete() } } catch (_: Exception) { }
    }
}
