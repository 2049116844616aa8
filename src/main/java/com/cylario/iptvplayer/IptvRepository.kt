/*
 * Wraps an Xtream API client built from the session's server URL. It fetches account data,
 * categories, stream lists and item details on demand, and keeps each result in memory for the
 * life of the repository. Every fetch runs through safeCall, which moves the work onto the IO
 * dispatcher and turns any exception into a Result failure with a Portuguese message. List caches
 * are keyed by category id, with "all" standing in for a null id, and detail caches are keyed by
 * numeric id; EPG data is never cached. The URL builders only assemble playback addresses from the
 * session credentials, and clearCache empties every cache so the next call goes back to the
 * server.
 */
package com.cylario.iptvplayer

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// ─── Repositório principal ───────────────────────────────────────────────────

/**
 * Ponto de acesso único para todos os dados do provedor IPTV.
 *
 * Estratégia de cache:
 * - Cada lista (categorias, streams, séries) é armazenada em memória.
 * - Para limpar o cache, use clearCache().
 */
class IptvRepository(private val session: Session) {

    /**
     * Created once at construction, so a later change to session.serverUrl does not reach api,
     * while username and password are read again on every call.
     */
    private val api: XtreamApi = XtreamClient.getApi(session.serverUrl)

    // Caches em memória
    private var contaCache: UserInfo? = null

    private var liveCategoriesCache: List<Category>? = null
    /**
     * Keys are category ids, or "all" when the category is null.
     */
    private val liveStreamsCache = mutableMapOf<String, List<LiveStream>>()

    private var vodCategoriesCache: List<Category>? = null
    private val vodStreamsCache = mutableMapOf<String, List<VodStream>>()
    /**
     * Keyed by the vod id that was passed to getVodInfo.
     */
    private val vodInfoCache = mutableMapOf<Int, VodInfoResponse>()

    private var seriesCategoriesCache: List<Category>? = null
    private val seriesCache = mutableMapOf<String, List<SeriesStream>>()
    private val seriesInfoCache = mutableMapOf<Int, SeriesInfoResponse>()

    // ── Login & Account ──────────────────────────────────────────────────────

    /**
     * Verifica as credenciais e retorna informações da conta.
     */
    suspend fun getAccountInfo(): Result<UserInfo> = safeCall {
        // A missing userInfo throws inside safeCall, so the call fails and contaCache stays null,
        // and the next call tries the login again.
        contaCache ?: run {
            val response = api.login(session.username, session.password)
            val info = response.userInfo
                ?: throw Exception("O servidor não retornou os dados da conta.")
            contaCache = info
            info
        }
    }

    // ── TV ao Vivo ───────────────────────────────────────────────────────────

    suspend fun getLiveCategories(): Result<List<Category>> = safeCall {
        // The cache misses only on null, so an empty list from the server is stored and reused. A
        // failed fetch throws before also runs, so nothing is stored.
        liveCategoriesCache ?: api.getLiveCategories(
            session.username, session.password
        ).also { liveCategoriesCache = it }
    }

    /** @param categoryId null = busca todos os canais */
    suspend fun getLiveStreams(categoryId: String? = null): Result<List<LiveStream>> = safeCall {
        // A null id and the literal id "all" map to the same entry. For example, getLiveStreams()
        // followed by getLiveStreams("all") makes only one network request.
        val cacheKey = categoryId ?: "all"
        liveStreamsCache[cacheKey] ?: api.getLiveStreams(
            session.username, session.password, categoryId
        ).also { liveStreamsCache[cacheKey] = it }
    }

    // ── Filmes (VOD) ─────────────────────────────────────────────────────────

    suspend fun getVodCategories(): Result<List<Category>> = safeCall {
        vodCategoriesCache ?: api.getVodCategories(
            session.username, session.password
        ).also { vodCategoriesCache = it }
    }

    suspend fun getVodStreams(categoryId: String? = null): Result<List<VodStream>> = safeCall {
        val cacheKey = categoryId ?: "all"
        // Follows the same pattern as the live streams: look in the cache first, and store the
        // result only after a successful fetch.
        vodStreamsCache[cacheKey] ?: api.getVodStreams(
            session.username, session.password, categoryId
        ).also { vodStreamsCache[cacheKey] = it }
    }

    /** Carrega detalhes de um filme específico */
    suspend fun getVodInfo(vodId: Int): Result<VodInfoResponse> = safeCall {
        // Details are kept for each vodId, so opening the same movie twice makes one request.
        vodInfoCache[vodId] ?: api.getVodInfo(
            session.username, session.password, vodId
        ).also { vodInfoCache[vodId] = it }
    }

    // ── Séries ───────────────────────────────────────────────────────────────

    suspend fun getSeriesCategories(): Result<List<Category>> = safeCall {
        seriesCategoriesCache ?: api.getSeriesCategories(
            session.username, session.password
        ).also { seriesCategoriesCache = it }
    }

    suspend fun getSeries(categoryId: String? = null): Result<List<SeriesStream>> = safeCall {
        val cacheKey = categoryId ?: "all"
        // Caches series lists per category in the same way as the live and VOD lists.
        seriesCache[cacheKey] ?: api.getSeries(
            session.username, session.password, categoryId
        ).also { seriesCache[cacheKey] = it }
    }

    /** Carrega os detalhes de uma série */
    suspend fun getSeriesInfo(seriesId: Int): Result<SeriesInfoResponse> = safeCall {
        // Keyed by seriesId; stays until clearCache is called.
        seriesInfoCache[seriesId] ?: api.getSeriesInfo(
            session.username, session.password, seriesId
        ).also { seriesInfoCache[seriesId] = it }
    }

    // ── Guia de Programação (EPG) ────────────────────────────────────────────

    /** Retorna o EPG resumido de um canal (por stream_id), sem cache */
    suspend fun getEpg(streamId: Int): Result<EpgResponse> = safeCall {
        // Not cached, so every call asks the server again.
        api.getShortEpg(session.username, session.password, streamId)
    }

    // ── URLs de stream ───────────────────────────────────────────────────────

    fun buildLiveUrl(streamId: Int, useTs: Boolean = false): String =
        if (useTs) XtreamClient.liveUrlTs(
            session.serverUrl, session.username, session.password, streamId
        )
        else XtreamClient.liveUrl(
            session.serverUrl, session.username, session.password, streamId
        )

    fun buildMovieUrl(streamId: Int, ext: String): String =
        XtreamClient.movieUrl(
            session.serverUrl, session.username, session.password,
            streamId, ext
        )

    /**
     * Episode ids are Strings, unlike the Int ids that buildLiveUrl and buildMovieUrl take.
     */
    fun buildEpisodeUrl(episodeId: String, ext: String): String =
        XtreamClient.seriesUrl(
            session.serverUrl, session.username, session.password,
            episodeId, ext
        )

    // ── Cache ────────────────────────────────────────────────────────────────

    /** Remove todo o cache em memória. */
    fun clearCache() {
        // Resets every cache the fetch methods read, so each later fetch calls the API again.
        contaCache = null
        liveCategoriesCache = null
        vodCategoriesCache = null
        seriesCategoriesCache = null
        liveStreamsCache.clear()
        vodStreamsCache.clear()
        seriesCache.clear()
        vodInfoCache.clear()
        seriesInfoCache.clear()
    }

    // ── Helpers internos ─────────────────────────────────────────────────────

    /**
     * Executa uma chamada de rede em segurança: captura exceções e retorna Result.
     * Todas as chamadas à API passam por aqui.
     */
    private suspend fun <T> safeCall(block: suspend () -> T): Result<T> =
        withContext(Dispatchers.IO) {
            try {
                // block runs on Dispatchers.IO, so callers can use these methods from the main
                // thread.
                Result.success(block())
            } catch (e: Exception) {
                // The original exception is replaced by a new one that carries only the translated
                // text. Callers therefore cannot tell failures apart by exception type.
                Result.failure(Exception(traduzirErro(e)))
            }
        }

    /** Traduz exceções técnicas para mensagens legíveis em português */
    private fun traduzirErro(e: Exception): String {
        // The specific network exception types are checked first, and any other exception falls
        // through to matching on its message. For example, a message "HTTP 401 Unauthorized"
        // becomes "Usuário ou senha incorretos."
        return when (e) {
            is UnknownHostException ->
                "Servidor não encontrado. Verifique o endereço digitado."
            is SocketTimeoutException ->
                "O servidor demorou demais para responder. Tente novamente."
            is ConnectException ->
                "Não foi possível conectar ao servidor."
            else -> when {
                // 401 is tested before 403, so a message containing both codes gets the 401 text.
                // A null message skips both tests and goes to the default text.
                e.message?.contains("401") == true -> "Usuário ou senha incorretos."
                e.message?.contains("403") == true -> "Acesso negado pelo servidor."
                else -> e.message ?: "Erro desconhecido de conexão."
            }
        }
    }
}
