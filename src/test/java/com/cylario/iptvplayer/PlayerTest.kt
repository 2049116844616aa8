package com.cylario.iptvplayer

import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.media3.common.Player
import com.cylario.iptvplayer.stub.XtreamStub
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestName
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The player through MainActivity: classic Home -> channel, film, episode -> player. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h1000dp")
class PlayerTest {
    private val nome = TestName()
    // Effects on the main thread, as on a device: with the test's default (unconfined) dispatcher a
    // LaunchedEffect resumes on the IO thread after withContext, and navigating there throws.
    @OptIn(ExperimentalTestApi::class)
    private val rule = createAndroidComposeRule<MainActivity>(Dispatchers.Main)
    /** A server of its own, stopped in the middle of the error test. */
    private val servidorQueCai = XtreamStub()

    @get:Rule
    val regras: RuleChain = RuleChain.outerRule(nome).around(EstadoLimpo {
        if (nome.methodName == "servidorForaDoAr_mostraOErroEVolta") runBlocking {
            SessionManager(contexto()).saveSession(servidorQueCai.start().url, "demo", "demo123")
        } else salvarSessaoDemo()
        runBlocking {
            val fav = FavoritesManager(contexto())
            fav.salvarProgresso(ItemEmAndamento("203", TipoConteudo.FILME, "Velocidade Máxima Sul", posicaoMs = 30_000, duracaoMs = 120_000))
            fav.salvarProgresso(ItemEmAndamento("1005", TipoConteudo.SERIE, "A Chuva", posicaoMs = 30_000, duracaoMs = 35_000))
        }
    }).around(rule)

    private val fav get() = FavoritesManager(contexto())
    private fun player(): Player? = playerDe(rule.activity)
    private fun tocando() = player()?.isPlaying == true
    private fun url() = player()?.currentMediaItem?.localConfiguration?.uri.toString()
    private fun carregando() = rule.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().isNotEmpty()
    private fun voltarDoPlayer() {
        rule.onNodeWithContentDescription("Voltar").performClick()
        rule.waitUntil(15_000) { player() == null }
    }
    private fun abrir(aba: String, titulo: String) {
        rule.esperarHome()
        rule.clicarUnico(aba)
        rule.esperarTexto(titulo)
        rule.clicarUnico(titulo)
    }

    @Test
    fun canalAoVivo_carregaTocaEVolta() {
        abrir("Canais", "Jornal 24 Horas")
        rule.ate { tocando() }
        assertTrue(url().endsWith("/live/demo/demo123/101.m3u8"))
        assertTrue(!carregando())
        voltarDoPlayer()
        rule.esperarHome()
    }

    @Test
    fun filmeComProgresso_comecaNaPosicao_eAoSairAparaceEmContinuar() {
        abrir("Filmes", "Velocidade Máxima Sul")
        rule.clicarUnico("CONTINUAR")
        rule.ate { tocando() }
        assertTrue(url().endsWith("/movie/demo/demo123/203.mp4"))
        assertTrue(player()!!.currentPosition >= 30_000)
        rule.avancar(3_000)
        voltarDoPlayer()
        rule.ate { runBlocking { fav.listarEmAndamento() }.first { it.id == "203" }.posicaoMs >= 32_000 }
        // How far past 32 s the exit save lands depends on the clock's steps (26% to 28%): read it back.
        val salvo = runBlocking { fav.listarEmAndamento() }.first { it.id == "203" }
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.clicarUnico("Início")
        rule.esperarTexto("Continuar assistindo")
        assertTrue(rule.existe("Velocidade Máxima Sul"))
        rule.esperarTexto("${(salvo.progresso * 100).toInt()}% assistido")
    }

    @Test
    fun episodio_noFimTocaOProximoDaFilaComContagem() {
        abrir("Séries", "Caminhos do Sertão")
        // The detail's second update (watched marks) takes its copy of the state before a DataStore
        // read, so a season picked during that read is lost: pick it once "Continuar" shows it landed.
        rule.esperarTexto("Continuar de onde parei")
        rule.clicarUnico("T2")
        rule.esperarTexto("Caminhos do Sertão - S02E02 - A Chuva")
        rule.clicarUnico("Caminhos do Sertão - S02E02 - A Chuva")
        rule.ate { tocando() }
        assertTrue(url().endsWith("/series/demo/demo123/1005.mp4"))
        assertTrue(player()!!.currentPosition >= 30_000)
        rule.ate { rule.existe("Próximo episódio em 5s") }
        rule.ate { rule.existe("Próximo episódio em 1s") }
        rule.ate { tocando() && url().endsWith("/1006.mp4") }
        assertTrue(!rule.existe("Próximo episódio"))
        assertTrue("1005" in runBlocking { fav.idsAssistidos() })
        assertEquals(emptyList<String>(), runBlocking { fav.listarEmAndamento() }.map { it.id }.filter { it == "1005" })
        voltarDoPlayer()
        rule.esperarTexto("Continuar de onde parei")
    }

    @Test
    fun servidorForaDoAr_mostraOErroEVolta() {
        rule.esperarHome()
        rule.clicarUnico("Canais")
        rule.esperarTexto("Jornal 24 Horas")
        servidorQueCai.stop()
        rule.clicarUnico("Jornal 24 Horas")
        // Loading shows while the player buffers (here through the retries of both URLs).
        rule.waitUntil(15_000) { player() != null }
        assertTrue(carregando())
        rule.ate { rule.existe("Não foi possível conectar ao servidor.") }
        assertTrue(!carregando())
        voltarDoPlayer()
        rule.esperarHome()
    }
}
