/*
 * Exercises PlayerScreen directly in a bare ComponentActivity: a real ExoPlayer plays stub media
 * while Robolectric's main-looper clock is advanced by hand in 50 ms slices. A mutable state holds
 * the request on screen. Setting it composes a player; clearing it disposes that player, which is
 * the point at which progress is saved. Saved progress and watched episodes are then read back
 * from FavoritesManager.
 */
package com.cylario.iptvplayer

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URL
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** One step of playback: Robolectric's clock +50 ms, Compose idle, a little real time for loaders. */
fun ComposeTestRule.passo() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); waitForIdle(); Thread.sleep(3) }

/**
 * Rounds up to whole 50 ms steps: 120 ms runs three steps, 150 ms runs three, and 0 runs none.
 */
fun ComposeTestRule.avancar(ms: Long) { var t = 0L; while (t < ms) { passo(); t += 50 } }

/** Steps until [cond] holds, failing after [maxMs] of Robolectric's clock. */
fun ComposeTestRule.ate(maxMs: Long = 60_000, cond: () -> Boolean) {
    var t = 0L
    // check fails once maxMs of simulated time has passed; the real time taken also depends on the
    // sleep in each step.
    while (!cond()) { check(t < maxMs) { "condição não atingida em ${maxMs}ms" }; passo(); t += 50 }
}

/** The ExoPlayer of the PlayerView on screen, if any. */
fun playerDe(activity: Activity): Player? {
    // Depth-first search of the view tree; the first PlayerView found is used.
    fun achar(v: View): PlayerView? = v as? PlayerView
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { achar(g.getChildAt(it)) } }
    return achar(activity.window.decorView)?.player
}

/** Rules the player rests on: URL fallback, the saved-progress rules, the episode queue. */
@RunWith(RobolectricTestRunner::class)
class PlayerRegrasTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()
    private val favoritos by lazy { FavoritesManager(contexto()) }
    private val tela = mutableStateOf<PedidoReproducao?>(null)

    @Before fun preparar() {
        resetarApp()
        AppSession.current = Session(stub.url, "demo", "demo123")
        // key(p) gives each new request its own composition, so a fresh PlayerScreen starts even
        // when one request replaces another. The callback clears the state when the screen closes
        // itself.
        rule.setContent { tela.value?.let { p -> key(p) { PlayerScreen(p) { tela.value = null } } } }
    }

    @After fun encerrar() {
        tela.value = null
        // Clears the screen and runs 2.5 s so the player is released and its saving scope ends
        // before the next test.
        avancar(2500)
    }

    private fun avancar(ms: Long) = rule.avancar(ms)
    private fun passo() = rule.passo()
    private fun ate(cond: () -> Boolean) = rule.ate(cond = cond)
    private fun player(): Player = playerDe(rule.activity)!!
    private fun tocar(p: PedidoReproducao) {
        tela.value = p
        // Returns only once ExoPlayer reports isPlaying, so later time advances measure real
        // playback.
        ate { playerDe(rule.activity)?.isPlaying == true }
    }
    /** Leaves the player; real time lets DataStore finish the save before the 2 s scope ends. */
    private fun sair() { tela.value = null; repeat(10) { passo(); Thread.sleep(30) } }
    private fun andamento() = runBlocking { favoritos.listarEmAndamento() }
    private fun temTexto(t: String) = rule.onAllNodesWithText(t, substring = true).fetchSemanticsNodes().isNotEmpty()

    private fun filme(posMs: Long = 0) = PedidoReproducao("201", TipoConteudo.FILME, "O Último Resgate", streamId = 201, posicaoInicialMs = posMs)
    private fun episodio(id: String, posMs: Long = 0) =
        PedidoReproducao(id, TipoConteudo.SERIE, "Ep $id", episodioId = id, posicaoInicialMs = posMs, serieId = 301, temporada = 1)

    @Test fun aoVivoTentaM3u8DepoisTs_eNaoGravaProgresso() {
        // A server whose HLS playlist fails and whose .ts is the stub's.
        val pedidos = mutableListOf<String>()
        val proxy = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex ->
                pedidos += ex.requestURI.path
                // A 404 with no body for the HLS playlist makes the player fall back to the .ts
                // URL, which is relayed from the stub.
                if (ex.requestURI.path.endsWith(".m3u8")) ex.sendResponseHeaders(404, -1)
                else {
                    val corpo = URL(stub.url + ex.requestURI.path).readBytes()
                    ex.responseHeaders.add("Content-Type", "audio/mpeg")
                    ex.sendResponseHeaders(200, corpo.size.toLong()); ex.responseBody.write(corpo)
                }
                ex.close()
            }
            start()
        }
        try {
            AppSession.current = Session("http://127.0.0.1:${proxy.address.port}", "demo", "demo123")
            tocar(PedidoReproducao("101", TipoConteudo.LIVE, "Jornal 24 Horas", streamId = 101))
            // The first request is the playlist and the last is the TS stream, so m3u8 is tried
            // first.
            assertEquals("/live/demo/demo123/101.m3u8", pedidos.first())
            assertEquals("/live/demo/demo123/101.ts", pedidos.last())
            assertTrue(!temTexto("indisponível"))
            avancar(20_000)
            sair()
            // After 20 s of simulated live playback nothing is stored, because live streams keep
            // no progress.
            assertEquals(emptyList<ItemEmAndamento>(), andamento())
        } finally { proxy.stop(0) }
    }

    @Test fun progressoDoFilme_menosDe15sNada_meioGrava_92PorCentoConclui() {
        tocar(filme())
        // Starting at 0 and leaving after about 3 s stores nothing, since that is under 15 s.
        avancar(3_000); sair()
        assertEquals(emptyList<ItemEmAndamento>(), andamento())

        tocar(filme(40_000))
        avancar(3_000); sair()
        val salvo = andamento().single()
        assertEquals("201", salvo.id)
        // Started at 40 s, so after about 3 s the saved position is 42 to 45 s of a film of about
        // 90 s.
        assertTrue(salvo.posicaoMs in 42_000..45_000)
        assertTrue(salvo.duracaoMs in 89_000..91_000)

        // 84 s of 90 is above 92 % (82.8 s), so the film counts as finished and no progress is
        // kept.
        tocar(filme(84_000))
        avancar(1_000); sair()
        assertEquals(emptyList<ItemEmAndamento>(), andamento())
    }

    @Test fun fimDoEpisodio_tocaOProximoDaFila_eNoFimDaFilaConclui() {
        // A two-episode queue starting at 26 s and 42 s, so each reaches its end after a short
        // run.
        FilaReproducao.fila = listOf(episodio("1001", 26_000), episodio("1002", 42_000))
        FilaReproducao.indiceNaFila = 0
        tocar(FilaReproducao.fila[0])
        // A countdown appears at the end of the first episode before the next one loads.
        ate { temTexto("Próximo episódio em 5s") }
        ate { player().currentMediaItem?.localConfiguration?.uri.toString().endsWith("/1002.mp4") && player().isPlaying }
        assertTrue("1001" in runBlocking { favoritos.idsAssistidos() })
        // After the last episode ends no further one plays; both are marked watched and no
        // progress is left.
        ate { player().playbackState == Player.STATE_ENDED }
        avancar(1_000)
        assertTrue(!temTexto("Próximo episódio"))
        assertEquals(setOf("1001", "1002"), runBlocking { favoritos.idsAssistidos() })
        assertEquals(emptyList<ItemEmAndamento>(), andamento())
    }
}
