/*
 * End-to-end login tests that drive MainActivity's Compose UI against the stub Xtream server. The
 * rule chain puts EstadoLimpo outside the activity rule, so it applies before the activity starts.
 * Tests read DataStore back through SessionManager and PerfisManager to check what was persisted
 * or not. Some tests restart the activity to see how it handles saved state at launch.
 */
package com.cylario.iptvplayer

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import java.net.ServerSocket
import java.net.URL
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Start and login, through MainActivity against the stub Xtream server. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private val rule = regraMainActivity()

    @get:Rule
    val regras: RuleChain = RuleChain.outerRule(EstadoLimpo()).around(rule)

    /**
     * Both helpers block on the suspending stores from the test thread.
     */
    private fun sessao() = runBlocking { SessionManager(contexto()).getSession() }
    private fun perfis() = runBlocking { PerfisManager(contexto()).listar() }

    @Test
    fun semSessaoAbreOFormulario() {
        rule.esperarTexto("ENTRAR")
        for (campo in listOf("Servidor / DNS", "Usuário", "Senha")) {
            // Each field is matched by its label text together with the set-text action, so a
            // plain label elsewhere cannot match.
            rule.onNode(hasSetTextAction() and hasText(campo)).assertExists()
        }
    }

    @Test
    fun loginSalvaSessaoEPerfilCarregaConteudoEAbreAHome() {
        entrarComDemo(rule)
        // The fourth value is the expiry the stub reports at login, and the last is index 0.
        assertEquals(Session(stub.url, "demo", "demo123", "1924992000", 0), sessao())
        val perfil = perfis().single()
        assertEquals(listOf(stub.url, "demo", "demo123"), listOf(perfil.servidor, perfil.usuario, perfil.senha))
        // The loading screen filled the content cache before the Home opened.
        val cache = CacheConteudo(contexto())
        runBlocking {
            // One cache key per loading stage, plus the marker key. assertTrue's first argument
            // names the key that failed.
            for (chave in listOf("cat_canais", "itens_filmes_todos", "itens_series_todos", "precarregado")) {
                assertTrue(chave, cache.valido(chave))
            }
        }
    }

    @Test
    fun cadaErroMostraSuaMensagemENadaESalvo() {
        // Binds a free port and closes it straight away, leaving an address where nothing listens,
        // so the connection is refused.
        val portaFechada = ServerSocket(0).use { it.localPort }
        // The first three cases fail validation; the next two are rejected by the stub; the last
        // cannot connect. All three fields are replaced on every pass, so each case starts from
        // its own values.
        val casos = listOf(
            Triple(stub.url, "", "demo123") to "Informe o usuário.",
            Triple(stub.url, "demo", "") to "Informe a senha.",
            Triple("", "demo", "demo123") to "Informe o endereço do servidor (DNS).",
            Triple(stub.url, "demo", "errada") to "Usuário ou senha incorretos.",
            Triple(stub.url, "vencido", "vencido123") to "Esta conta está inativa ou expirada.",
            Triple("127.0.0.1:$portaFechada", "demo", "demo123") to "Não foi possível conectar. Verifique sua internet."
        )
        rule.esperarTexto("ENTRAR")
        for ((campos, mensagem) in casos) {
            listOf("Servidor / DNS", "Usuário", "Senha").zip(campos.toList()).forEach { (rotulo, valor) ->
                rule.onNode(hasSetTextAction() and hasText(rotulo)).performTextReplacement(valor)
            }
            rule.onNodeWithText("ENTRAR").performClick()
            rule.esperarTexto(mensagem)
        }
        // After all six failures nothing was stored and no session was published.
        assertNull(sessao())
        assertTrue(perfis().isEmpty())
        assertNull(AppSession.current)
    }

    @Test
    fun sessaoSalvaEntraSemDigitar() {
        // A panel that passes the calls on to the stub only once the test lets it, so the check of
        // the saved session cannot end before "Entrando..." has been seen.
        val liberar = CountDownLatch(1)
        // Each request reaching the local panel blocks on the latch, then is forwarded to the stub
        // with the same path and query.
        val painel = painelLocal { troca ->
            liberar.await()
            URL(stub.url + troca.requestURI).readBytes()
        }
        try {
            runBlocking { SessionManager(contexto()).saveSession("http://127.0.0.1:${painel.address.port}", "demo", "demo123") }
            reiniciarApp(rule)
            // This text is seen while the request is still held, which shows the saved-session
            // path was taken.
            rule.esperarTexto("Entrando...")
            liberar.countDown()
            var viuFormulario = false
            rule.waitUntil(30_000) {
                // Sampled on every poll until the Home appears, so the flag records whether the
                // form was ever shown in between.
                viuFormulario = viuFormulario || rule.existe("ENTRAR")
                rule.naHome()
            }
            assertFalse(viuFormulario)
        } finally {
            // stop(0) closes at once, even if a handler is still waiting.
            painel.stop(0)
        }
    }

    @Test
    fun perfilSalvoEntraComUmToque() {
        runBlocking { PerfisManager(contexto()).registrarAcesso(stub.url, "demo", "demo123", 0) }
        reiniciarApp(rule)
        rule.esperarTexto("Perfis salvos")
        rule.onNodeWithText("demo").performClick()
        rule.esperarHome()
        assertEquals("demo", sessao()?.username)
    }

    @Test
    fun sairVoltaAoFormularioENaoEntraSozinhoNoProximoInicio() {
        entrarComDemo(rule)
        // performSemanticsAction calls the click handler directly instead of sending a touch
        // gesture.
        rule.onNodeWithText("Sair").performSemanticsAction(SemanticsActions.OnClick)
        rule.esperarTexto("ENTRAR")
        assertNull(sessao())
        reiniciarApp(rule)
        rule.esperarTexto("ENTRAR")
        // A short real pause plus idle gives any automatic login a chance to replace the form
        // before the form is checked again.
        Thread.sleep(500)
        rule.waitForIdle()
        assertTrue(rule.existe("ENTRAR"))
        assertNull(AppSession.current)
    }
}
