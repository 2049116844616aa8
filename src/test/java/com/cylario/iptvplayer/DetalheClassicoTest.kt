package com.cylario.iptvplayer

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Waits until exactly one node shows [texto] (screens in transition are gone), then clicks it. */
fun ComposeTestRule.clicarUnico(texto: String) {
    waitUntil(15_000) { onAllNodesWithText(texto).fetchSemanticsNodes().size == 1 }
    onNodeWithText(texto).performClick()
}

/** Classic film and series detail, opened from the classic Home on the stub. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1600dp-h1200dp-land")
class DetalheClassicoTest {
    private val rule = regraMainActivity()

    @get:Rule
    val regras: RuleChain = RuleChain.outerRule(EstadoLimpo {
        salvarSessaoDemo()
        runBlocking {
            FavoritesManager(contexto()).salvarProgresso(
                ItemEmAndamento("203", TipoConteudo.FILME, "Velocidade Máxima Sul", posicaoMs = 30_000, duracaoMs = 120_000)
            )
        }
    }).around(rule)

    // waitUntil alone does not run the main looper, where the view models' coroutines run.
    private val fav get() = rule.waitForIdle().let { FavoritesManager(contexto()) }

    private var ultimo: PedidoReproducao? = null

    /** Waits for the next play request (MainActivity sets it, then opens the player). */
    private fun pedido(): PedidoReproducao {
        rule.waitUntil(15_000) { rule.waitForIdle(); FilaReproducao.pedido.let { it != null && it !== ultimo } }
        return FilaReproducao.pedido!!.also { ultimo = it }
    }

    /** Taps "Voltar" once a single screen shows one (no transition running). */
    private fun voltar() {
        rule.waitUntil(15_000) { rule.onAllNodesWithContentDescription("Voltar").fetchSemanticsNodes().size == 1 }
        rule.onNodeWithContentDescription("Voltar").performClick()
    }

    /** Leaves the player (once it has replaced the detail) back to the detail showing [texto]. */
    private fun voltarDoPlayer(texto: String) {
        rule.waitUntil(15_000) { !rule.existe(texto) }
        voltar()
        rule.esperarTexto(texto)
    }

    private fun abrirDaHome(aba: String, titulo: String) {
        rule.esperarHome()
        rule.clicarUnico(aba)
        rule.esperarTexto(titulo)
        rule.clicarUnico(titulo)
    }

    @Test
    fun filmeMostraInfoFavoritaETocaDoInicioOuDaPosicao() {
        abrirDaHome("Filmes", "O Último Resgate")
        rule.esperarTexto("Um bombeiro aposentado volta à ativa para salvar a filha.")
        for (t in listOf("O Último Resgate", "Ação, Drama", "2023", "ASSISTIR")) assertTrue(t, rule.existe(t))
        assertTrue(rule.existe("7.5") || rule.existe("7,5"))

        rule.onNodeWithContentDescription("Favoritar").performClick()
        rule.waitUntil(15_000) { runBlocking { fav.ehFavorito("201", TipoConteudo.FILME) } }

        rule.clicarUnico("ASSISTIR")
        val p = pedido()
        assertEquals(listOf<Any>(TipoConteudo.FILME, 201, "mp4", 0L), listOf(p.tipo, p.streamId, p.extensao, p.posicaoInicialMs))

        // A film with a saved position resumes from it.
        voltarDoPlayer("Ação, Drama")
        voltar(); rule.esperarTexto("Velocidade Máxima Sul")
        rule.clicarUnico("Velocidade Máxima Sul")
        rule.esperarTexto("CONTINUAR")
        rule.clicarUnico("CONTINUAR")
        val r = pedido()
        assertEquals(listOf<Any>(203, 30_000L), listOf(r.streamId, r.posicaoInicialMs))
    }

    @Test
    fun serieTemporadasEpisodiosFilaMarcasContinuarERecomecar() {
        abrirDaHome("Séries", "Caminhos do Sertão")
        rule.esperarTexto("T10")
        // Seasons in numeric order (the server lists 2, 1, 10).
        val x = listOf("T1", "T2", "T10").map { rule.onNodeWithText(it).fetchSemanticsNode().boundsInRoot.left }
        assertEquals(x.sorted(), x)
        assertTrue(rule.existe("Caminhos do Sertão - S01E01 - A Partida"))

        rule.onNodeWithContentDescription("Favoritar").performClick()
        rule.waitUntil(15_000) { runBlocking { fav.ehFavorito("301", TipoConteudo.SERIE) } }

        rule.clicarUnico("T2")
        rule.esperarTexto("Caminhos do Sertão - S02E02 - A Chuva")
        rule.clicarUnico("Caminhos do Sertão - S02E02 - A Chuva")
        val p = pedido()
        assertEquals(listOf<Any?>("1005", TipoConteudo.SERIE, "1005", 301), listOf(p.id, p.tipo, p.episodioId, p.serieId))
        // The whole series is queued in season order; the earlier episodes are marked watched.
        assertEquals(listOf("1001", "1002", "1003", "1004", "1005", "1006"), FilaReproducao.fila.map { it.episodioId })
        assertEquals(4, FilaReproducao.indiceNaFila)
        rule.waitUntil(15_000) { runBlocking { fav.idsAssistidos() } == setOf("1001", "1002", "1003", "1004") }

        voltarDoPlayer("Caminhos do Sertão")
        rule.esperarTexto("Continuar de onde parei")
        rule.waitUntil(15_000) { rule.onAllNodesWithContentDescription("Assistido").fetchSemanticsNodes().size == 3 }
        rule.clicarUnico("Continuar de onde parei")
        val c = pedido()
        assertEquals("1005", c.episodioId)
        assertEquals(4, FilaReproducao.indiceNaFila)

        voltarDoPlayer("Caminhos do Sertão")
        rule.esperarTexto("Começar do início")
        rule.clicarUnico("Começar do início")
        assertEquals("1001", pedido().episodioId)
        assertEquals(0, FilaReproducao.indiceNaFila)
        rule.waitUntil(15_000) { runBlocking { fav.idsAssistidos() }.isEmpty() }
    }
}
