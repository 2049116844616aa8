/*
 * Models a Xtream panel's JSON replies as Kotlin data classes mapped through Gson's
 * SerializedName, and calls the panel through a Retrofit interface. Each call is a suspend GET to
 * player_api.php, with the action fixed in the path and the credentials sent as query parameters.
 * XtreamClient builds one Retrofit API per server URL on a single shared OkHttpClient. It also
 * builds direct stream URLs for live channels, movies and series episodes. Every URL passes
 * through normalizeUrl first, so a server written without a scheme or with trailing slashes gives
 * the same result.
 */
package com.cylario.iptvplayer

import com.google.gson.annotations.SerializedName
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

/** Sessão ativa: servidor normalizado, credenciais e o índice do DNS em uso. */
data class Session(
    val serverUrl: String,
    val username: String,
    val password: String,
    val expDate: String = "",
    val indiceDns: Int = 0
)

// ─── Respostas do painel Xtream (nomes JSON do protocolo) ────────────────────

data class LoginResponse(
    @SerializedName("user_info") val userInfo: UserInfo? = null
)

/**
 * Every parameter has a default, so Kotlin generates a no-argument constructor that Gson can use.
 * Keys absent from the JSON leave their fields null instead of failing.
 */
data class LiveStream(
    @SerializedName("num") val num: Int? = null,
    @SerializedName("stream_id") val streamId: Int? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("stream_icon") val streamIcon: String? = null,
    @SerializedName("epg_channel_id") val epgChannelId: String? = null,
    @SerializedName("category_id") val categoryId: String? = null
)

/**
 * ratingValue reads the rating string as a number. For example "7.5" gives 7.5, while null or
 * "n/a" gives 0.
 */
data class VodStream(
    @SerializedName("stream_id") val streamId: Int? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("stream_icon") val streamIcon: String? = null,
    @SerializedName("rating") val rating: String? = null,
    @SerializedName("container_extension") val extension: String? = null,
    @SerializedName("category_id") val categoryId: String? = null
) {
    /** Nota numérica (0 quando ausente ou ilegível). */
    val ratingValue: Float get() = rating?.toFloatOrNull() ?: 0f
}

/**
 * backdrops is a list, because the panel sends backdrop_path as an array of image URLs.
 */
data class VodInfo(
    @SerializedName("movie_image") val image: String? = null,
    @SerializedName("cover_big") val coverBig: String? = null,
    @SerializedName("backdrop_path") val backdrops: List<String>? = null,
    @SerializedName("plot") val plot: String? = null,
    @SerializedName("cast") val cast: String? = null,
    @SerializedName("director") val director: String? = null,
    @SerializedName("genre") val genre: String? = null,
    @SerializedName("releasedate") val releaseDate: String? = null,
    @SerializedName("duration") val duration: String? = null,
    @SerializedName("rating") val rating: String? = null
)

data class VodInfoResponse(
    @SerializedName("info") val info: VodInfo? = null,
    @SerializedName("movie_data") val movieData: MovieData? = null
)

data class SeriesStream(
    @SerializedName("series_id") val seriesId: Int? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("cover") val cover: String? = null,
    @SerializedName("rating") val rating: String? = null,
    @SerializedName("category_id") val categoryId: String? = null
)

/**
 * The key here is camelCase releaseDate, unlike the lowercase releasedate read by VodInfo.
 */
data class SeriesDetail(
    @SerializedName("name") val name: String? = null,
    @SerializedName("cover") val cover: String? = null,
    @SerializedName("backdrop_path") val backdrops: List<String>? = null,
    @SerializedName("plot") val plot: String? = null,
    @SerializedName("cast") val cast: String? = null,
    @SerializedName("genre") val genre: String? = null,
    @SerializedName("releaseDate") val releaseDate: String? = null
)

data class Season(
    @SerializedName("season_number") val seasonNumber: Int? = null,
    @SerializedName("name") val name: String? = null
)

data class EpisodeInfo(
    @SerializedName("movie_image") val movieImage: String? = null,
    @SerializedName("plot") val plot: String? = null,
    @SerializedName("duration") val duration: String? = null
)

/**
 * The episode id is a String, while stream and series ids elsewhere are Int. seriesUrl and
 * montarPedido take it as a string.
 */
data class Episode(
    @SerializedName("id") val id: String? = null,
    @SerializedName("episode_num") val episodeNum: Int? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("container_extension") val containerExtension: String? = null,
    @SerializedName("season") val season: Int? = null,
    @SerializedName("info") val info: EpisodeInfo? = null
)

/**
 * Both timestamps arrive as strings and are not converted to numbers here.
 */
data class EpgListing(
    @SerializedName("title") val title: String? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("start_timestamp") val startTimestamp: String? = null,
    @SerializedName("stop_timestamp") val stopTimestamp: String? = null
)

data class EpgResponse(
    @SerializedName("epg_listings") val listings: List<EpgListing>? = null
)

// ─── API ─────────────────────────────────────────────────────────────────────

interface XtreamApi {
    // No action parameter, so the call is answered by the bare player_api.php with only the
    // credentials.
    @GET("player_api.php")
    suspend fun login(@Query("username") username: String, @Query("password") password: String): LoginResponse

    // Retrofit keeps the fixed action query from the path and appends the @Query parameters after
    // it.
    @GET("player_api.php?action=get_live_categories")
    suspend fun getLiveCategories(@Query("username") username: String, @Query("password") password: String): List<Category>

    // A null categoryId leaves the parameter out of the URL, because Retrofit skips null query
    // values.
    @GET("player_api.php?action=get_live_streams")
    suspend fun getLiveStreams(
        @Query("username") username: String, @Query("password") password: String,
        @Query("category_id") categoryId: String?
    ): List<LiveStream>

    @GET("player_api.php?action=get_vod_categories")
    suspend fun getVodCategories(@Query("username") username: String, @Query("password") password: String): List<Category>

    @GET("player_api.php?action=get_vod_streams")
    suspend fun getVodStreams(
        @Query("username") username: String, @Query("password") password: String,
        @Query("category_id") categoryId: String?
    ): List<VodStream>

    @GET("player_api.php?action=get_vod_info")
    suspend fun getVodInfo(
        @Query("username") username: String, @Query("password") password: String,
        @Query("vod_id") vodId: Int
    ): VodInfoResponse

    @GET("player_api.php?action=get_series_categories")
    suspend fun getSeriesCategories(@Query("username") username: String, @Query("password") password: String): List<Category>

    @GET("player_api.php?action=get_series")
    suspend fun getSeries(
        @Query("username") username: String, @Query("password") password: String,
        @Query("category_id") categoryId: String?
    ): List<SeriesStream>

    @GET("player_api.php?action=get_series_info")
    suspend fun getSeriesInfo(
        @Query("username") username: String, @Query("password") password: String,
        @Query("series_id") seriesId: Int
    ): SeriesInfoResponse

    @GET("player_api.php?action=get_short_epg")
    suspend fun getShortEpg(
        @Query("username") username: String, @Query("password") password: String,
        @Query("stream_id") streamId: Int
    ): EpgResponse
}

/** Cria a API para um servidor e monta as URLs de stream no formato Xtream. */
object XtreamClient {
    /**
     * One client is shared by every API that getApi creates, so they all use the same connection
     * pool and timeouts: 15 s to connect and 30 s to read.
     */
    private val http = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    fun getApi(serverUrl: String): XtreamApi = Retrofit.Builder()
        .baseUrl(normalizeUrl(serverUrl) + "/")
        .client(http)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(XtreamApi::class.java)

    /** "host:porta/" -> "http://host:porta": esquema padrão http, sem barras no fim. */
    fun normalizeUrl(url: String): String {
        // Trims surrounding whitespace and every trailing slash. Example: " host:80/// " becomes
        // "host:80".
        val limpa = url.trim().trimEnd('/')
        return if (limpa.startsWith("http://", true) || limpa.startsWith("https://", true)) limpa
        else "http://$limpa"
    }

    fun liveUrl(server: String, user: String, pass: String, streamId: Int): String =
        "${normalizeUrl(server)}/live/$user/$pass/$streamId.m3u8"

    /**
     * Same path as liveUrl, ending in .ts instead of .m3u8.
     */
    fun liveUrlTs(server: String, user: String, pass: String, streamId: Int): String =
        "${normalizeUrl(server)}/live/$user/$pass/$streamId.ts"

    /**
     * The extension is taken as given. Example: id 9 with "mkv" gives ".../movie/u/p/9.mkv".
     */
    fun movieUrl(server: String, user: String, pass: String, streamId: Int, ext: String): String =
        "${normalizeUrl(server)}/movie/$user/$pass/$streamId.$ext"

    /**
     * The String episode id goes straight into the path, followed by the given extension.
     */
    fun seriesUrl(server: String, user: String, pass: String, episodeId: String, ext: String): String =
        "${normalizeUrl(server)}/series/$user/$pass/$episodeId.$ext"
}
