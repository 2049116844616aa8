/*
 * Drives the classic Home through MainActivity, logged in as demo on the stub, with two items
 * already in progress. The outermost TestName rule lets EstadoLimpo's setup read the running
 * test's name. It uses this to add a parental block only for categoriaBloqueadaPedeSenha. Tests
 * click by unique visible text through clicarUnico. They check stored effects (favourites,
 * session, model) or the play request left in FilaReproducao, not the player itself.
 */
package com.cylario.iptvplayer

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestName
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Classic Home through MainActivity, logged in as demo on the stub. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h1000dp")
class HomeClassicaTest {
    /**
     * Outermost in the chain, so methodName is already set when the EstadoLimpo block runs.
     */
    private val nome = TestName()
    private val rule = regraMainActivity()

    @get:Rule
    val regras: RuleChain = RuleChain.outerRule(nome).around(EstadoLimpo {
        salvarSessaoDemo()
        runBlocking {
            val fav = FavoritesManager(contexto())
            fav.salvarProgresso(ItemEmAndamento("202", TipoConteudo.FILME, "Fronteira Perdida", extensao = "mp3", posicaoMs = 20_000, duracaoMs = 60_000))
            fav.salvarProgresso(ItemEmAndamento("1002", TipoConteudo.SERIE, "Sertão S01E02", posicaoMs = 30_000, duracaoMs = 45_000))
            // Only this test gets an active parental config with password 1234 and Filmes category
            // 4 blocked.
            if (nome.methodName == "categoriaBloqueadaPedeSenha") PerfisManager(contexto()).salvarParental(
                ConfigParental(ativo = true, senha = "1234", bloqueadas = setOf(chaveCategoria(Aba.FILMES, "4")))
            )
        }
    }).around(rule)

    private fun clicar(texto: String) = rule.clicarUnico(texto)
    // waitUntil alone does not run the main looper, where the view models' coroutines run.
    private fun favoritos() = rule.waitForIdle().let { runBlocking { FavoritesManager(contexto()).listarFavoritos() } }

    @Test
    fun catalogoBuscaEFavoritos() {
        rule.esperarHome()
        // The Menu button hides the side panel (its Séries entry disappears), and a second tap
        // shows it again.
        rule.onNodeWithContentDescription("Menu").performClick()
        rule.waitUntil(15_000) { !rule.existe("Séries") }
        rule.onNodeWithContentDescription("Menu").performClick()
        clicar("Filmes")
        // The first category (Ação) is chosen and fills the grid.
        rule.esperarTexto("O Último Resgate")
        // The category list includes Terror (+18), while a Comédia film is absent until that
        // category is chosen.
        assertTrue(rule.existe("Terror (+18)"))
        assertFalse(rule.existe("Casamento em Dobro"))
        clicar("Comédia")
        rule.esperarTexto("Casamento em Dobro")
        assertFalse(rule.existe("O Último Resgate"))
        // Star on: the film shows in Favoritos and Início.
        rule.onNode(hasContentDescription("Favoritar") and hasAnyAncestor(hasText("Casamento em Dobro", substring = true))).performClick()
        rule.waitUntil(15_000) { favoritos().map { it.id to it.tipo } == listOf("204" to TipoConteudo.FILME) }
        // Typing DOBRO keeps "Casamento em Dobro" and drops "Férias Trocadas", so the search
        // ignores case.
        rule.onNode(hasSetTextAction()).performTextInput("DOBRO")
        rule.waitUntil(15_000) { !rule.existe("Férias Trocadas") }
        assertTrue(rule.existe("Casamento em Dobro"))
        clicar("Favoritos")
        rule.esperarTexto("Casamento em Dobro")
        clicar("Início")
        rule.esperarTexto("Continuar assistindo")
        assertTrue(rule.existe("Casamento em Dobro"))

        // Star off, from the tab's favourites pseudo-category.
        clicar("Filmes")
        rule.esperarTexto("O Último Resgate")
        // The tab's pseudo-category lists only favourited films, so Ação's film goes away.
        clicar("★ Favoritos")
        rule.waitUntil(15_000) { !rule.existe("O Último Resgate") && rule.existe("Casamento em Dobro") }
        // Only one Favoritar node remains in this view, so the single-node lookup works.
        rule.onNodeWithContentDescription("Favoritar").performClick()
        rule.waitUntil(15_000) { favoritos().isEmpty() }
        clicar("Favoritos")
        rule.esperarTexto("Nenhum favorito ainda.")
    }

    @Test
    fun continuarAssistindoRemoveERetoma() {
        rule.esperarHome()
        rule.esperarTexto("Fronteira Perdida")
        // The ✕ inside the Fronteira Perdida card removes it from the continue-watching list.
        rule.onNode(hasText("✕") and hasAnyAncestor(hasText("Fronteira Perdida"))).performClick()
        rule.waitUntil(15_000) { !rule.existe("Fronteira Perdida") }
        clicar("Sertão S01E02")
        // waitForIdle inside the loop runs the main looper so the view model's coroutine can set
        // the request.
        rule.waitUntil(15_000) { rule.waitForIdle(); FilaReproducao.pedido != null }
        val p = FilaReproducao.pedido!!
        // The series entry asks for episode 1002 from its saved 30 s position.
        assertEquals(listOf("1002", TipoConteudo.SERIE, 30_000L), listOf(p.id, p.tipo, p.posicaoInicialMs))
    }

    @Test
    fun categoriaBloqueadaPedeSenha() {
        rule.esperarHome()
        clicar("Filmes")
        // Ação (blocked) is skipped without a prompt; Comédia is chosen.
        rule.esperarTexto("Casamento em Dobro")
        assertFalse(rule.existe("Categoria bloqueada"))
        clicar("Ação")
        rule.esperarTexto("Categoria bloqueada")
        val campo = hasSetTextAction() and hasText("Senha do controle parental")
        rule.onNode(campo).performTextInput("9999")
        clicar("Confirmar")
        // Lets the failed check finish before asserting that the prompt is still up.
        rule.waitForIdle()
        assertTrue(rule.existe("Categoria bloqueada"))
        // Replacement rather than input, so the field holds 1234 and not 99991234.
        rule.onNode(campo).performTextReplacement("1234")
        clicar("Confirmar")
        rule.esperarTexto("O Último Resgate")
        assertFalse(rule.existe("Categoria bloqueada"))
    }

    @Test
    fun contaRecarregarAjustesESair() {
        rule.esperarHome()
        rule.esperarTexto("demo")
        // Multiplies the seconds value by 1000 and formats it as dd/MM/yyyy in the JVM's default
        // time zone; the account line must show this same date.
        val venc = SimpleDateFormat("dd/MM/yyyy").format(Date(1924992000L * 1000))
        assertTrue(rule.existe("Vencimento: $venc"))

        // A stale cached category list is replaced by the server's after reload.
        runBlocking { CacheConteudo(contexto()).salvar("cat_filmes", listOf(Category("4", "Categoria Velha"))) }
        clicar("Filmes")
        rule.esperarTexto("Categoria Velha")
        clicar("Recarregar")
        // After the reload the cached name must be gone and the Início tab back on screen.
        rule.waitUntil(30_000) { !rule.existe("Categoria Velha") && rule.existe("Início") }
        clicar("Filmes")
        rule.esperarTexto("Terror (+18)")
        assertFalse(rule.existe("Categoria Velha"))

        clicar("Ajustes")
        rule.esperarTexto("Controle parental")
        // System back from settings must return to the Home, shown by its Recarregar entry.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.esperarTexto("Recarregar")
        clicar("Sair")
        rule.esperarTexto("ENTRAR")
        // Leaving clears the in-memory session as well as showing the login form.
        assertNull(AppSession.current)
    }

    @Test
    fun trocarModeloAbreHomeModerna() {
        rule.esperarHome()
        clicar("Trocar modelo")
        rule.esperarTexto("TV ao Vivo")
        // The switch both shows the modern Home and stores MODERNO.
        assertEquals(ModeloApp.MODERNO, runBlocking { ModeloManager(contexto()).modelo() })
    }

    @Test
    fun canalTocaNoPlayer() {
        rule.esperarHome()
        clicar("Canais")
        rule.esperarTexto("Jornal 24 Horas")
        clicar("Jornal 24 Horas")
        rule.waitUntil(15_000) { rule.waitForIdle(); FilaReproducao.pedido != null }
        val p = FilaReproducao.pedido!!
        // Channel 101 is requested as live content; the last wait checks that the Home's panel has
        // gone, replaced by the player.
        assertEquals(listOf(TipoConteudo.LIVE, 101), listOf(p.tipo, p.streamId))
        rule.waitUntil(15_000) { !rule.existe("Recarregar") }
    }
}
