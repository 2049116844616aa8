package com.cylario.iptvplayer

import android.content.Context
import coil.ImageLoader
import coil.request.CachePolicy
import coil.request.ImageRequest
import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

object ConfigRemota {
    private val gson = Gson()
    private val http by lazy {
        OkHttpClient.Builder()
            .connectTimeout(8, TimeUnit.SECONDS)
            .readTimeout(12, TimeUnit.SECONDS)
            .build()
    }

    /** Na RAM — NUNCA persiste em disco. */
    private var credenciais: Credenciais? = null

    /** Indica se já leu o arquivo alguma vez (mesmo que sem credencial). */
    var carregou = false; private set

    /**
     * A failed config fetch sets config to null, while a missing credential keeps the old value.
     */
    var config:     ConfigApp?        = null; private set
    var banners:    List<BannerApp>   = emptyList(); private set
    var novidades:  List<String>      = emptyList(); private set

    val temSaas: Boolean get() = !credenciais?.dominio.isNullOrBlank()

    // ── Leitura segura do arquivo ────────────────────────────────────────
    private fun lerCredenciais(context: Context): Credenciais? {
        // Já tem na memória - retorna direto.
        credenciais?.let { return it }

        // Se o tráfego está sendo interceptado, nem tenta decifrar o arquivo.
        if (SegurancaConfig.trafegoInterceptado()) return null

        return try {
            val json = SegurancaConfig.decifrar(context, "playersync.dat")
                ?: return null
            // Caches only a successful parse; on a null file or an exception nothing is stored, so
            // the next call tries the file again.
            gson.fromJson(json, Credenciais::class.java).also { credenciais = it }
        } catch (_: Exception) { null }
    }

    // ── Sincronismo principal ────────────────────────────────────────────
    // Se não há credenciais -> cancela sem crash,
    // mantém o conteúdo que já estava carregado (config/banners/novidades).
    suspend fun carregar(context: Context) = withContext(Dispatchers.IO) {
        val cred = lerCredenciais(context)
        // Set even when no credentials are found, so it marks that a read was attempted, not that
        // it succeeded.
        carregou = true

        // Sem credenciais ou sem domínio: não atualiza nada e
        // NÃO apaga o conteúdo já carregado.
        if (cred == null || cred.dominio.isBlank()) return@withContext

        // Busca config do app
        config = buscar(cred, "/api/app/config", ConfigApp::class.java)

        // Aplica as cores ao vivo
        config?.let { aplicarCoresRemotas(it.corDestaque, it.corDestaque2) }

        // Carrega banners do carrossel se ativo.
        // OTIMIZAÇÃO: após receber a lista de URLs, aquece o cache de
        // imagens para que o carrossel abra sem espera.
        if (config?.carrosselAtivo == true) {
            // Only replaced when the carousel is active; a failed fetch empties the list.
            banners = buscar(cred, "/api/app/banners", RespostaBanners::class.java)
                ?.banners ?: emptyList()
            precarregarBanners(context, banners.map { it.url })
        }

        // Carrega novidades se ativo
        if (config?.mostrarNovidades == true) {
            novidades = buscar(cred, "/api/app/novidades", RespostaNovidades::class.java)
                ?.linhas ?: emptyList()
        }
    }

    // Pré-carrega imagens dos banners no cache do Coil.
    // Assim o carrossel abre sem esperar carregar cada imagem.
    private suspend fun precarregarBanners(context: Context, urls: List<String>) {
        val loader = ImageLoader(context)
        urls.forEach { url ->
            if (url.isBlank()) return@forEach
            // Each image has its own try, so one failed URL does not stop the rest; they load one
            // after another.
            try {
                loader.execute(
                    ImageRequest.Builder(context)
                        .data(url)
                        .diskCachePolicy(CachePolicy.ENABLED)
                        .memoryCachePolicy(CachePolicy.ENABLED)
                        .build()
                )
            } catch (_: Exception) { /* ignora falha de uma */ }
        }
    }

    private fun <T> buscar(cred: Credenciais, caminho: String, tipo: Class<T>): T? {
        return try {
            val req = Request.Builder()
                .url(cred.dominio.trimEnd('/') + caminho)
                .addHeader("X-App-Token", cred.token)
                .addHeader("User-Agent", "PlayerSync/1.0 (Android)")
                .build()
            // use closes the response on every path; a non-2xx status or a missing body yields
            // null instead of parsing.
            http.newCall(req).execute().use { resp ->
                if (!resp.isSuccessful) return null
                gson.fromJson(resp.body?.string() ?: return null, tipo)
            }
        } catch (_: Exception) { null }
    }

    // ── Consultas sob demanda (player) ──────────────────────────────────
    /** Recarrega a configuracao remota (mesmo que [carregar]). */
    suspend fun atualizarConteudo(context: Context) = carregar(context)

    /**
     * Runs a blocking OkHttp call on the calling thread, unlike carregar, which switches to IO.
     */
    fun <T> consultarApi(context: Context, caminho: String, tipo: Class<T>): T? {
        val cred = credenciais ?: lerCredenciais(context) ?: return null
        return buscar(cred, caminho, tipo)
    }

    fun tokenApp(context: Context): String {
        val cred = credenciais ?: lerCredenciais(context)
        return cred?.token ?: ""
    }
}
