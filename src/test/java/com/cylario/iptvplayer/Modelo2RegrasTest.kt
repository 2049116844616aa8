/*
 * Tests the modern channel screen and the expiry formatter without MainActivity. Modelo2Canais is
 * composed directly on a 1280x800 dp screen, and a throwaway HttpServer acts as the Xtream panel,
 * choosing its answer by the action query parameter. The server is kept in a field so @After stops
 * it whatever the test outcome.
 */
package com.cylario.iptvplayer

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Base64
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The rules under the modern screens: EPG order, decoding and current programme; the expiry date. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp")
class Modelo2RegrasTest {
    private val rule = createComposeRule()

    @get:Rule
    val regras: RuleChain = RuleChain.outerRule(EstadoLimpo()).around(rule)

    private var servidor: HttpServer? = null

    @After
    fun parar() { servidor?.stop(0) }

    /** A panel with one channel whose short EPG comes out of order, one title not in Base64. */
    private fun painel(): String {
        // EPG times are relative to now in seconds, so one event has already ended, one is airing
        // and one is upcoming whatever the clock says.
        val agora = System.currentTimeMillis() / 1000
        fun b64(s: String) = Base64.getEncoder().encodeToString(s.toByteArray())
        fun ev(titulo: String, ini: Long, fim: Long) =
            """{"title":"$titulo","start_timestamp":"${agora + ini}","stop_timestamp":"${agora + fim}"}"""
        // Listings are sent out of order: upcoming, past, current. Two titles are Base64; the
        // third is plain text containing characters outside the Base64 alphabet, and it is
        // expected on screen unchanged.
        val respostas = mapOf(
            "get_live_categories" to """[{"category_id":"1","category_name":"Teste"}]""",
            "get_live_streams" to """[{"stream_id":9,"name":"Canal Nove","category_id":"1"}]""",
            "get_short_epg" to """{"epg_listings":[${ev(b64("Depois"), 600, 1200)},""" +
                """${ev("Sem base64!", -1200, -600)},${ev(b64("No ar"), -600, 600)}]}""",
        )
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        s.createContext("/") { ex ->
            val acao = Regex("action=([a-z_]+)").find(ex.requestURI.query.orEmpty())?.groupValues?.get(1)
            // Any other action, including the bare login call, gets an active user_info.
            val corpo = (respostas[acao] ?: """{"user_info":{"auth":1,"status":"Active"}}""").toByteArray()
            ex.responseHeaders.add("Content-Type", "application/json")
            ex.sendResponseHeaders(200, corpo.size.toLong())
            ex.responseBody.use { it.write(corpo) }
        }
        s.start()
        servidor = s
        return "http://127.0.0.1:${s.address.port}"
    }

    @Test
    fun epgOrdenadoPeloInicioTitulosDecodificadosEAtualMarcado() {
        // The screen reads the session from AppSession.current, so it must be set before
        // composing.
        AppSession.current = Session(painel(), "u", "p", "", 0)
        rule.setContent { Modelo2Canais(onVoltar = {}, onPedido = {}) }
        rule.esperarTexto("Canal Nove")
        rule.onNodeWithText("Canal Nove").performClick()
        rule.esperarTexto("No ar")
        // The vertical centre of the first node with the given text, used to compare rows.
        val topo = { t: String -> rule.onAllNodesWithText(t)[0].fetchSemanticsNode().boundsInRoot.center.y }
        val ordem = listOf("Sem base64!", "No ar", "Depois").map(topo)
        // Rows must follow start time: past (-1200 s), current (-600 s), upcoming (+600 s).
        assertEquals(ordem.sorted(), ordem)
        // The AGORA tag sits on the current programme's row, within 20 px, and appears only once.
        assertEquals(topo("No ar"), topo("AGORA"), 20f)
        assertEquals(1, rule.onAllNodesWithText("AGORA").fetchSemanticsNodes().size)
    }

    @Test
    fun vencimentoDaConta() {
        // A null or blank value means unlimited and a non-numeric one shows a dash. A number is
        // epoch seconds shown in the device zone, so the expected text is built the same way to
        // stay independent of the zone.
        assertEquals("Ilimitada", formatarVenc(null))
        assertEquals("Ilimitada", formatarVenc(" "))
        assertEquals("—", formatarVenc("nunca"))
        val esperado = DateTimeFormatter.ofPattern("dd/MM/yyyy")
            .format(Instant.ofEpochSecond(1924992000).atZone(ZoneId.systemDefault()))
        assertEquals(esperado, formatarVenc("1924992000"))
    }
}
