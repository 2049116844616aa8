// Stub Xtream-Codes panel: a stand-in for the real IPTV server, used by the tests and the start
// command. It answers player_api.php and the stream URLs from stubs/catalog.json on a free
// 127.0.0.1 port; media are silent MP3 frames made here, EPG is laid out around the current time.
package com.cylario.iptvplayer.stub

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.io.IOException
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class XtreamStub(catalogJson: String = loadCatalog()) {

    private val catalog: JsonObject = JsonParser.parseString(catalogJson).asJsonObject
    private val gson = Gson()
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    val url: String
        get() = "http://127.0.0.1:${server?.address?.port ?: error("stub not started")}"

    fun start(): XtreamStub {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        val ex = Executors.newCachedThreadPool { r -> Thread(r, "xtream-stub").apply { isDaemon = true } }
        s.executor = ex
        s.createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (_: IOException) {
                // client went away (player seeking or stopping)
            } catch (e: Exception) {
                runCatching { send(exchange, 500, "text/plain", (e.toString()).toByteArray()) }
            } finally {
                exchange.close()
            }
        }
        s.start()
        server = s
        executor = ex
        return this
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    // ---------------------------------------------------------------- routing

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.rawPath
        val parts = path.trim('/').split('/').map { URLDecoder.decode(it, "UTF-8") }
        when {
            path == "/player_api.php" -> playerApi(ex, query(ex))
            path.startsWith("/apk/") && path.endsWith(".apk") -> sendBytes(ex, "application/vnd.android.package-archive", APK_SIZE.toLong()) { (it % 251).toByte() }
            parts.size == 4 && parts[0] in setOf("live", "movie", "series") -> media(ex, parts[0], parts[1], parts[2], parts[3])
            parts.size == 5 && parts[0] == "live" && parts[4].startsWith("seg") -> liveSegment(ex, parts[1], parts[2], parts[3], parts[4])
            else -> send(ex, 404, "text/plain", "not found".toByteArray())
        }
    }

    private fun query(ex: HttpExchange): Map<String, String> =
        (ex.requestURI.rawQuery ?: "").split('&').filter { it.isNotEmpty() }.associate {
            val k = it.substringBefore('=')
            val v = if ('=' in it) it.substringAfter('=') else ""
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }

    /** The catalog account with this user and password, or null. */
    private fun account(user: String?, pass: String?): JsonObject? =
        catalog.getAsJsonArray("accounts").map { it.asJsonObject }
            .firstOrNull { it.str("username") == user && it.str("password") == pass }

    private fun activeAccount(user: String?, pass: String?): JsonObject? =
        account(user, pass)?.takeIf { it.str("status") == "Active" }

    // ---------------------------------------------------------------- player_api.php

    private fun playerApi(ex: HttpExchange, q: Map<String, String>) {
        val action = q["action"]
        if (action.isNullOrEmpty()) return sendJson(ex, 200, login(ex, q))
        if (activeAccount(q["username"], q["password"]) == null) {
            return sendJson(ex, 401, JsonObject().apply { add("user_info", JsonObject().apply { addProperty("auth", 0) }) })
        }
        val answer: JsonElement = when (action) {
            "get_live_categories" -> categories("live_categories")
            "get_vod_categories" -> categories("vod_categories")
            "get_series_categories" -> categories("series_categories")
            "get_live_streams" -> list("live_streams", q["category_id"], "live")
            "get_vod_streams" -> list("vod_streams", q["category_id"], "movie")
            "get_series" -> list("series", q["category_id"], null)
            "get_vod_info" -> vodInfo(q["vod_id"])
            "get_series_info" -> seriesInfo(q["series_id"])
            "get_short_epg" -> shortEpg(q["stream_id"], q["limit"]?.toIntOrNull() ?: 4)
            else -> JsonArray()
        }
        sendJson(ex, 200, answer)
    }

    private fun login(ex: HttpExchange, q: Map<String, String>): JsonObject {
        val acc = account(q["username"], q["password"])
            ?: return JsonObject().apply { add("user_info", JsonObject().apply { addProperty("auth", 0) }) }
        val now = System.currentTimeMillis()
        val user = JsonObject().apply {
            addProperty("username", acc.str("username"))
            addProperty("password", acc.str("password"))
            addProperty("message", "Bem-vindo ao servidor de testes")
            addProperty("auth", 1)
            addProperty("status", acc.str("status"))
            addProperty("exp_date", acc.str("exp_date"))
            addProperty("is_trial", acc.str("is_trial") ?: "0")
            // Open connections are always reported as 0 here, whatever is being streamed. A panel
            // reports the account's current connection count in this field.
            addProperty("active_cons", "0")
            addProperty("created_at", acc.str("created_at"))
            addProperty("max_connections", acc.str("max_connections") ?: "1")
            add("allowed_output_formats", JsonArray().apply { add("m3u8"); add("ts") })
        }
        val info = JsonObject().apply {
            addProperty("url", "127.0.0.1")
            addProperty("port", ex.localAddress.port.toString())
            addProperty("https_port", "")
            addProperty("server_protocol", "http")
            addProperty("rtmp_port", "")
            addProperty("timezone", TimeZone.getDefault().id)
            addProperty("timestamp_now", now / 1000)
            addProperty("time_now", dateFormat().format(Date(now)))
        }
        return JsonObject().apply { add("user_info", user); add("server_info", info) }
    }

    private fun categories(key: String): JsonArray = JsonArray().apply {
        catalog.getAsJsonArray(key).forEach { c ->
            add(c.asJsonObject.deepCopy().apply { addProperty("parent_id", 0) })
        }
    }

    /** A stream or series list, without the stub-only fields, optionally one category's. */
    private fun list(key: String, categoryId: String?, streamType: String?): JsonArray {
        val out = JsonArray()
        catalog.getAsJsonArray(key).map { it.asJsonObject }
            .filter { categoryId.isNullOrEmpty() || it.str("category_id") == categoryId }
            .forEachIndexed { i, item ->
                val o = JsonObject()
                o.addProperty("num", i + 1)
                if (streamType != null) o.addProperty("stream_type", streamType)
                item.entrySet().filter { it.key !in STUB_ONLY }.forEach { (k, v) -> o.add(k, v.deepCopy()) }
                when (streamType) {
                    "live" -> { o.addProperty("tv_archive", 0); o.addProperty("direct_source", ""); o.addProperty("tv_archive_duration", 0) }
                    "movie" -> { o.addProperty("custom_sid", ""); o.addProperty("direct_source", "") }
                    else -> { o.add("backdrop_path", JsonArray()); o.addProperty("youtube_trailer", ""); o.addProperty("episode_run_time", "1") }
                }
                out.add(o)
            }
        return out
    }

    private fun film(id: String?): JsonObject? =
        catalog.getAsJsonArray("vod_streams").map { it.asJsonObject }.firstOrNull { it.str("stream_id") == id }

    private fun show(id: String?): JsonObject? =
        catalog.getAsJsonArray("series").map { it.asJsonObject }.firstOrNull { it.str("series_id") == id }

    private fun channel(id: String?): JsonObject? =
        catalog.getAsJsonArray("live_streams").map { it.asJsonObject }.firstOrNull { it.str("stream_id") == id }

    /** The catalog episode with this id, in any series and season. */
    private fun episode(id: String?): JsonObject? =
        catalog.getAsJsonArray("series").flatMap { s ->
            s.asJsonObject.getAsJsonArray("seasons").flatMap { it.asJsonObject.getAsJsonArray("episodes") }
        }.map { it.asJsonObject }.firstOrNull { it.str("id") == id }

    private fun vodInfo(id: String?): JsonObject {
        val f = film(id) ?: return JsonObject()
        val secs = f.getAsJsonObject("info").get("duration_secs").asInt
        val info = f.getAsJsonObject("info").deepCopy().apply {
            addProperty("name", f.str("name"))
            addProperty("cover_big", f.getAsJsonObject("info").str("movie_image") ?: "")
            addProperty("duration", hms(secs))
            add("backdrop_path", JsonArray())
        }
        val data = JsonObject().apply {
            addProperty("stream_id", f.get("stream_id").asInt)
            addProperty("name", f.str("name"))
            addProperty("added", f.str("added"))
            addProperty("category_id", f.str("category_id"))
            addProperty("container_extension", f.str("container_extension"))
        }
        return JsonObject().apply { add("info", info); add("movie_data", data) }
    }

    private fun seriesInfo(id: String?): JsonObject {
        val s = show(id) ?: return JsonObject()
        val info = JsonObject()
        listOf("name", "cover", "plot", "cast", "director", "genre", "releaseDate", "last_modified", "rating", "rating_5based", "category_id")
            .forEach { k -> s.get(k)?.let { info.add(k, it.deepCopy()) } }
        info.add("backdrop_path", JsonArray())
        val seasons = JsonArray()
        val episodes = JsonObject()   // keys in catalog order (deliberately not numeric)
        s.getAsJsonArray("seasons").map { it.asJsonObject }.forEach { season ->
            val n = season.get("season_number").asInt
            val eps = season.getAsJsonArray("episodes")
            seasons.add(JsonObject().apply {
                addProperty("season_number", n)
                addProperty("name", season.str("name"))
                addProperty("episode_count", eps.size())
                addProperty("cover", season.str("cover") ?: "")
                addProperty("air_date", "")
                addProperty("overview", "")
            })
            episodes.add(n.toString(), JsonArray().apply {
                eps.forEach { e ->
                    val o = e.asJsonObject.deepCopy()
                    o.addProperty("season", n)
                    o.addProperty("added", s.str("last_modified"))
                    o.addProperty("custom_sid", "")
                    o.addProperty("direct_source", "")
                    o.getAsJsonObject("info").addProperty("duration", hms(o.getAsJsonObject("info").get("duration_secs").asInt))
                    add(o)
                }
            })
        }
        return JsonObject().apply { add("info", info); add("seasons", seasons); add("episodes", episodes) }
    }

    /**
     * The channel's programme cycle repeated from a start aligned to the cycle length, so one
     * programme is always on now; listings from the current one on, at most [limit].
     */
    private fun shortEpg(id: String?, limit: Int): JsonObject {
        val listings = JsonArray()
        val ch = channel(id)
        val progs = ch?.getAsJsonArray("epg")?.map { it.asJsonObject }.orEmpty()
        if (ch != null && progs.isNotEmpty()) {
            val now = System.currentTimeMillis() / 1000
            val cycle = progs.sumOf { it.get("minutes").asLong * 60 }
            var start = now - now % cycle
            var i = 0
            val fmt = dateFormat()
            while (listings.size() < limit) {
                val p = progs[i % progs.size]
                val end = start + p.get("minutes").asLong * 60
                if (end > now) listings.add(JsonObject().apply {
                    addProperty("id", "${ch.str("stream_id")}$start")
                    addProperty("epg_id", ch.str("stream_id"))
                    addProperty("title", b64(p.str("title")!!))
                    addProperty("lang", "pt")
                    addProperty("start", fmt.format(Date(start * 1000)))
                    addProperty("end", fmt.format(Date(end * 1000)))
                    addProperty("description", b64(p.str("description") ?: ""))
                    addProperty("channel_id", ch.str("epg_channel_id"))
                    addProperty("start_timestamp", start.toString())
                    addProperty("stop_timestamp", end.toString())
                })
                start = end
                i++
            }
        }
        return JsonObject().apply { add("epg_listings", listings) }
    }

    // ---------------------------------------------------------------- media

    /** /live|movie|series/USER/PASS/ID.EXT */
    private fun media(ex: HttpExchange, kind: String, user: String, pass: String, file: String) {
        val id = file.substringBeforeLast('.')
        val ext = file.substringAfterLast('.', "")
        if (activeAccount(user, pass) == null) return notFound(ex)
        when (kind) {
            "live" -> {
                if (channel(id) == null) return notFound(ex)
                if (ext == "m3u8") {
                    val segSecs = SEG_FRAMES * FRAME_SAMPLES / SAMPLE_RATE
                    val body = buildString {
                        // The playlist for a live channel is marked VOD and closed with
                        // #EXT-X-ENDLIST, so the player gets a finite stream that ends after
                        // LIVE_SEGMENTS segments of about 2.01 s each (77 × 1152 / 44100), roughly
                        // 40 s. A live HLS playlist, as the HLS standard defines it, has no end
                        // tag and keeps growing as new segments are added.
                        append("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-PLAYLIST-TYPE:VOD\n")
                        append("#EXT-X-TARGETDURATION:${Math.ceil(segSecs).toInt()}\n#EXT-X-MEDIA-SEQUENCE:0\n")
                        for (n in 0 until LIVE_SEGMENTS) append(String.format(Locale.US, "#EXTINF:%.6f,\n%s/seg%d.mp3\n", segSecs, id, n))
                        append("#EXT-X-ENDLIST\n")
                    }
                    send(ex, 200, "application/vnd.apple.mpegurl", body.toByteArray())
                } else {
                    // Any other extension on a live channel, such as .ts, gets the whole channel
                    // as one MP3 body of 20 × 77 = 1,540 frames, about 40 s. A real panel's .ts
                    // live URL carries an MPEG-TS stream.
                    sendMp3(ex, LIVE_SEGMENTS * SEG_FRAMES.toLong())
                }
            }
            "movie" -> {
                val f = film(id) ?: return notFound(ex)
                sendMp3(ex, frames(f.getAsJsonObject("info").get("duration_secs").asInt))
            }
            else -> {
                val e = episode(id) ?: return notFound(ex)
                sendMp3(ex, frames(e.getAsJsonObject("info").get("duration_secs").asInt))
            }
        }
    }

    /** /live/USER/PASS/ID/segN.mp3 */
    private fun liveSegment(ex: HttpExchange, user: String, pass: String, id: String, seg: String) {
        val n = seg.removePrefix("seg").substringBefore('.').toIntOrNull()
        if (activeAccount(user, pass) == null || channel(id) == null || n == null || n !in 0 until LIVE_SEGMENTS) return notFound(ex)
        sendMp3(ex, SEG_FRAMES.toLong())
    }

    private fun frames(secs: Int): Long = Math.ceil(secs * SAMPLE_RATE / FRAME_SAMPLES).toLong()

    private fun sendMp3(ex: HttpExchange, frames: Long) =
        sendBytes(ex, "audio/mpeg", frames * FRAME.size) { FRAME[(it % FRAME.size).toInt()] }

    /** Sends [total] bytes given by [byteAt], honouring a single "Range: bytes=" request. */
    private fun sendBytes(ex: HttpExchange, type: String, total: Long, byteAt: (Long) -> Byte) {
        var from = 0L
        var to = total - 1
        val range = ex.requestHeaders.getFirst("Range")
        var status = 200
        if (range != null && range.startsWith("bytes=") && !range.contains(',')) {
            val a = range.removePrefix("bytes=").substringBefore('-').trim()
            val b = range.substringAfter('-').trim()
            if (a.isEmpty()) {
                from = maxOf(0, total - (b.toLongOrNull() ?: 0))
            } else {
                from = a.toLongOrNull() ?: 0
                if (b.isNotEmpty()) to = minOf(to, b.toLongOrNull() ?: to)
            }
            if (from >= total || from > to) {
                ex.responseHeaders.add("Content-Range", "bytes */$total")
                return send(ex, 416, "text/plain", ByteArray(0))
            }
            status = 206
            ex.responseHeaders.add("Content-Range", "bytes $from-$to/$total")
        }
        ex.responseHeaders.add("Content-Type", type)
        ex.responseHeaders.add("Accept-Ranges", "bytes")
        val length = to - from + 1
        if (ex.requestMethod == "HEAD") {
            ex.responseHeaders.add("Content-Length", length.toString())
            ex.sendResponseHeaders(status, -1)
            return
        }
        ex.sendResponseHeaders(status, length)
        val out = ex.responseBody
        val buf = ByteArray(64 * 1024)
        var pos = from
        while (pos <= to) {
            val n = minOf(buf.size.toLong(), to - pos + 1).toInt()
            for (k in 0 until n) buf[k] = byteAt(pos + k)
            out.write(buf, 0, n)
            pos += n
        }
        out.flush()
    }

    private fun notFound(ex: HttpExchange) = send(ex, 404, "text/plain", "not found".toByteArray())

    private fun sendJson(ex: HttpExchange, status: Int, body: JsonElement) =
        send(ex, status, "application/json; charset=utf-8", gson.toJson(body).toByteArray())

    private fun send(ex: HttpExchange, status: Int, type: String, body: ByteArray) {
        ex.responseHeaders.add("Content-Type", type)
        if (ex.requestMethod == "HEAD" || body.isEmpty()) {
            ex.sendResponseHeaders(status, -1)
        } else {
            ex.sendResponseHeaders(status, body.size.toLong())
            ex.responseBody.write(body)
        }
    }

    companion object {
        /** Silent MPEG-1 Layer III frame: 128 kbit/s, 44.1 kHz, mono; header, then zeros (417 bytes). */
        val FRAME: ByteArray = ByteArray(144 * 128000 / 44100).also {
            it[0] = 0xFF.toByte(); it[1] = 0xFB.toByte(); it[2] = 0x90.toByte(); it[3] = 0xC4.toByte()
        }
        const val FRAME_SAMPLES = 1152.0
        const val SAMPLE_RATE = 44100.0
        const val SEG_FRAMES = 77          // about 2 s per live HLS segment
        const val LIVE_SEGMENTS = 20       // a live channel plays about 40 s
        const val APK_SIZE = 300 * 1024

        private val STUB_ONLY = setOf("password", "epg", "info", "seasons")

        /** The catalog from the test classpath (/catalog.json) or, failing that, stubs/catalog.json. */
        fun loadCatalog(): String =
            XtreamStub::class.java.getResourceAsStream("/catalog.json")?.use { it.readBytes().toString(Charsets.UTF_8) }
                ?: File("stubs/catalog.json").readText()

        private fun JsonObject.str(key: String): String? = get(key)?.takeIf { !it.isJsonNull }?.asString

        private fun b64(s: String): String = Base64.getEncoder().encodeToString(s.toByteArray(Charsets.UTF_8))

        private fun hms(secs: Int) = String.format(Locale.US, "%02d:%02d:%02d", secs / 3600, secs / 60 % 60, secs % 60)

        private fun dateFormat() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
    }
}
