/*
 * Drives the modern home and its screens through MainActivity on a 1280x800 dp layout, with the
 * stub serving content. Before the activity rule starts, EstadoLimpo's block saves the demo
 * session, selects ModeloApp.MODERNO and seeds one film favourite with saved progress. Helpers
 * wrap the common moves: waiting for and clicking text, opening a home block, pressing back
 * through the dispatcher and typing the parental password. Playback is checked through the request
 * left in FilaReproducao, not through a real player.
 */
package com.cylario.iptvplayer

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.google.gson.reflect.TypeToken
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The modern model (ModeloApp.MODERNO saved), through MainActivity on the stub. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp")
class Modelo2Test {
    private val rule = regraMainActivity()

    @get:Rule
    val regras: RuleChain = RuleChain.outerRule(EstadoLimpo {
        salvarSessaoDemo()
        runBlocking {
            ModeloManager(contexto()).definir(ModeloApp.MODERNO)
            // A film favourite: the channels' "★ Favoritos" must leave it out.
            fav.alternarFavorito(ItemFavorito("201", TipoConteudo.FILME, "O Último Resgate"))
            // 30 of 90 s watched; the resume test expects playback to start at this position.
            fav.salvarProgresso(ItemEmAndamento("201", TipoConteudo.FILME, "O Último Resgate", posicaoMs = 30_000, duracaoMs = 90_000))
        }
    }).around(rule)

    /**
     * A new manager on each access, all built on the same context.
     */
    private val fav get() = FavoritesManager(contexto())
    /**
     * Pairs of type and id, so membership can be checked without comparing whole items.
     */
    private fun favoritos() = runBlocking { fav.listarFavoritos() }.map { it.tipo to it.id }.toSet()

    private fun clicar(texto: String, substring: Boolean = false) {
        rule.esperarTexto(texto, substring)
        // Takes the first match, since a text can appear in several nodes.
        rule.onAllNodesWithText(texto, substring = substring)[0].performClick()
    }

    private fun abrir(bloco: String) {
        // The first Home load can be slow, hence the longer wait.
        rule.esperarTexto("Minha Conta", ms = 30_000)
        clicar(bloco)
    }

    /** Waits for a condition outside the UI, letting the app run between checks. */
    private fun esperar(ms: Long = 10_000, cond: () -> Boolean) = rule.waitUntil(ms) { rule.waitForIdle(); cond() }

    /**
     * Runs on the UI thread, where the dispatcher must be called, and goes through the activity's
     * normal back handling.
     */
    private fun voltar() = rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }

    private fun senha(valor: String) {
        rule.onNode(hasSetTextAction() and hasText("Senha do controle parental")).performTextReplacement(valor)
        rule.onNodeWithText("Confirmar").performClick()
        rule.waitForIdle()
    }

    /**
     * The password set here is the 4321 that senha() types in the tests.
     */
    private fun bloquear(chave: String) = runBlocking {
        PerfisManager(contexto()).definirSenha("4321")
        PerfisManager(contexto()).alternarBloqueio(chave)
    }

    /**
     * With substring matching, Temporada 1 also matches Temporada 10; the first match is used.
     */
    private fun topo(y: String) = rule.onAllNodesWithText(y, substring = true)[0].fetchSemanticsNode().boundsInRoot.top

    @Test
    fun homeBlocosContaERelogio() {
        rule.esperarTexto("Minha Conta", ms = 30_000)
        // Built from the same epoch value the stub reports, formatted in the local zone.
        val venc = DateTimeFormatter.ofPattern("dd/MM/yyyy")
            .format(Instant.ofEpochSecond(1924992000).atZone(ZoneId.systemDefault()))
        rule.esperarTexto("Vencimento: $venc")
        // The clock text must contain the current year.
        rule.onNodeWithText(java.text.SimpleDateFormat("yyyy").format(java.util.Date()), substring = true).assertExists()
        clicar("Minha Conta")
        rule.esperarTexto(stub.url)
        assertTrue(rule.existe("demo"))
        rule.onNodeWithText(venc).assertExists()
        clicar("Fechar")
        // Each home block must open a screen showing its own landmark text, and back must return
        // to the Home.
        for ((bloco, marca) in listOf("TV ao Vivo" to "★ Favoritos", "Filmes" to "Pesquisar",
                "Séries" to "Caminhos do Sertão", "Favoritos" to "O Último Resgate")) {
            abrir(bloco)
            rule.esperarTexto(marca)
            voltar()
        }
        rule.esperarTexto("Minha Conta")
    }

    @Test
    fun bannersCarrosselGaleriaEVisualizador() {
        // ConfigRemota stays empty here (SegurancaConfig decodes nothing): its banners are set by hand.
        val campo = ConfigRemota::class.java.getDeclaredField("banners").apply { isAccessible = true }
        // Three banners: one of type filmes, one of type series and one of another type.
        campo.set(ConfigRemota, listOf(BannerApp("1", "filmes", "Banner A"), BannerApp("2", "series", "Banner B"), BannerApp("3", "outro", "Banner C")))
        try {
            reiniciarApp(rule)
            rule.esperarTexto("Minha Conta", ms = 30_000)
            // Filmes appears in two nodes, and the banner of the other type stays off the Home.
            assertEquals(2, rule.onAllNodesWithText("Filmes").fetchSemanticsNodes().size)
            assertTrue(rule.onAllNodesWithContentDescription("Banner C").fetchSemanticsNodes().isEmpty())
            // Tapping a banner opens the Novidades gallery.
            rule.onNodeWithContentDescription("Banner B").performClick()
            rule.esperarTexto("Novidades")
            // The gallery holds every banner, whatever its type.
            rule.waitUntil(5_000) { rule.onAllNodesWithContentDescription("Banner C").fetchSemanticsNodes().size == 1 }
            // Tapping a gallery item replaces the gallery with the full-screen viewer, and Fechar
            // closes it.
            rule.onNodeWithContentDescription("Banner C").performClick()
            rule.waitUntil(5_000) { !rule.existe("Novidades") }
            rule.onAllNodesWithContentDescription("Banner C")[0].assertExists()
            rule.onNodeWithContentDescription("Fechar").performClick()
            rule.waitUntil(5_000) { rule.onAllNodesWithContentDescription("Banner C").fetchSemanticsNodes().isEmpty() }
        } finally {
            // Restores the singleton field so later tests in the same JVM see no banners.
            campo.set(ConfigRemota, emptyList<BannerApp>())
        }
    }

    @Test
    fun iconesDoTopo() {
        rule.esperarTexto("Minha Conta", ms = 30_000)
        val cache = CacheConteudo(contexto())
        val tipo = TypeToken.getParameterized(List::class.java, Category::class.java).type
        // Empties the cached channel categories so the reload can be seen refilling them with the
        // stub's three.
        runBlocking { cache.salvar("cat_canais", emptyList<Category>()) }
        // Icons: reload, switch model, settings, profile, close.
        val icone = { i: Int -> rule.onAllNodes(hasClickAction())[i].performClick() }
        icone(0)
        esperar(30_000) { runBlocking { cache.ler<List<Category>>("cat_canais", tipo)?.size } == 3 }
        rule.esperarTexto("Minha Conta", ms = 30_000)
        // Both the settings and profile icons must open Ajustes.
        for (i in listOf(2, 3)) {
            icone(i)
            rule.esperarTexto("Ajustes")
            voltar()
            rule.esperarTexto("Minha Conta")
        }
        // Close finishes the activity but keeps the saved session.
        icone(4)
        rule.waitForIdle()
        assertTrue(rule.activity.isFinishing)
        assertNotNull(runBlocking { SessionManager(contexto()).getSession() })
    }

    @Test
    fun trocarParaOModeloClassico() {
        rule.esperarTexto("Minha Conta", ms = 30_000)
        // Index 1 is the model switch; it stores PADRAO and the app leaves the modern home.
        rule.onAllNodes(hasClickAction())[1].performClick()
        esperar(15_000) { runBlocking { ModeloManager(contexto()).modelo() } == ModeloApp.PADRAO }
        rule.waitUntil(15_000) { !rule.existe("Minha Conta") && rule.naHome() }
    }

    @Test
    fun canaisFavoritosPreviewEpgETelaCheia() {
        // Blocks category 2 of the live channels, which Esportes later asks the password for.
        bloquear(chaveCategoria(Aba.CANAIS, "2"))
        abrir("TV ao Vivo")
        rule.esperarTexto("Jornal 24 Horas")
        for (letra in listOf("N", "E", "F")) rule.onNodeWithText(letra).assertExists()
        // The star of the first channel adds it; "★ Favoritos" then lists only it.
        rule.onAllNodesWithContentDescription("Favoritar")[0].performClick()
        // The star stores stream 101 as a LIVE favourite; the seeded film favourite must not
        // appear under channels.
        esperar(5_000) { TipoConteudo.LIVE to "101" in favoritos() }
        clicar("★ Favoritos")
        rule.waitUntil(5_000) { !rule.existe("Notícias Brasil") }
        rule.onNodeWithText("Jornal 24 Horas").assertExists()
        assertFalse(rule.existe("O Último Resgate"))
        // Tapping it shows its preview and programme, titles decoded, the current one marked.
        clicar("Jornal 24 Horas")
        rule.esperarTexto("Programação")
        for (t in listOf("Bom Dia Brasil", "Jornal da Tarde", "Previsão do Tempo", "Jornal da Noite")) rule.esperarTexto(t)
        rule.onNodeWithText("AGORA").assertExists()
        // The star again removes it.
        rule.onAllNodesWithContentDescription("Favoritar")[0].performClick()
        esperar(5_000) { TipoConteudo.LIVE to "101" !in favoritos() }
        // A blocked category asks for the password.
        clicar("Esportes")
        rule.esperarTexto("Categoria bloqueada")
        senha("4321")
        rule.esperarTexto("Esporte Total")
        // A tap on the preview opens the full player with the channel.
        clicar("Esporte Total")
        rule.esperarTexto("Programação")
        rule.onNodeWithContentDescription("Tela cheia").performClick()
        esperar(5_000) { FilaReproducao.pedido != null }
        // The full-screen request carries the LIVE type and the channel's stream id.
        assertEquals(listOf(TipoConteudo.LIVE, 104), FilaReproducao.pedido!!.let { listOf(it.tipo, it.streamId) })
    }

    @Test
    fun botaoAssistirAbreOPlayer() {
        abrir("TV ao Vivo")
        rule.esperarTexto("Notícias Brasil")
        // The second channel's watch button; its request holds stream 102 and that channel's
        // title.
        rule.onAllNodesWithContentDescription("Assistir")[1].performClick()
        esperar(5_000) { FilaReproducao.pedido != null }
        assertEquals(listOf(TipoConteudo.LIVE, 102, "Notícias Brasil"),
            FilaReproducao.pedido!!.let { listOf(it.tipo, it.streamId, it.titulo) })
    }

    @Test
    fun gradeAbasCategoriasSenhaEDetalhe() {
        bloquear(chaveCategoria(Aba.FILMES, "6"))
        abrir("Filmes")
        rule.esperarTexto("Velocidade Máxima Sul")
        // Comédia filters the grid down to its films.
        clicar("Comédia")
        rule.esperarTexto("Casamento em Dobro")
        assertFalse(rule.existe("Velocidade Máxima Sul"))
        clicar("Terror (+18)")
        rule.esperarTexto("Categoria bloqueada")
        // A wrong password leaves the lock in place; 4321 opens it.
        senha("errada")
        assertTrue(rule.existe("Categoria bloqueada"))
        senha("4321")
        rule.esperarTexto("Noite Sem Fim")
        // Tabs switch between films, series and live without going back to the Home.
        clicar("Séries")
        rule.esperarTexto("Hospital Central")
        clicar("TV ao Vivo")
        rule.esperarTexto("Jornal 24 Horas")
        voltar()
        abrir("Filmes")
        clicar("Fronteira Perdida")
        rule.esperarTexto("José Padilha")
    }

    @Test
    fun detalheDoFilmeFavoritoERetomada() {
        abrir("Filmes")
        clicar("O Último Resgate")
        rule.esperarTexto("Fernando Meirelles")
        rule.onNodeWithText("2023").assertExists()
        // The seeded favourite shows as Favoritado; clicking toggles it off and then on again, and
        // the stored favourites follow each change.
        clicar("Favoritado")
        rule.esperarTexto("Adicionar aos fav")
        assertFalse(TipoConteudo.FILME to "201" in favoritos())
        clicar("Adicionar aos fav")
        rule.esperarTexto("Favoritado")
        assertTrue(TipoConteudo.FILME to "201" in favoritos())
        clicar("Reproduzir")
        esperar(5_000) { FilaReproducao.pedido != null }
        val p = FilaReproducao.pedido!!
        // Resume starts at the 30 s seeded in the setup; the film's stream is 201 with the mp4
        // extension.
        assertEquals(listOf("201", TipoConteudo.FILME, 201, "mp4", 30_000L), listOf(p.id, p.tipo, p.streamId, p.extensao, p.posicaoInicialMs))
    }

    @Test
    fun detalheDaSerieTemporadasEpisodiosMarcasEContinuar() {
        abrir("Séries")
        clicar("Caminhos do Sertão")
        rule.esperarTexto("Temporada 10")
        // Season chips sit on one row in numeric order, so Temporada 10 comes after 2, not after 1
        // as text order would put it.
        assertTrue(topo("Temporada 1").let { it == topo("Temporada 2") && it == topo("Temporada 10") })
        val esq = listOf("Temporada 1", "Temporada 2", "Temporada 10").map {
            rule.onNodeWithText(it).fetchSemanticsNode().boundsInRoot.left
        }
        assertEquals(esq.sorted(), esq)
        clicar("Temporada 2")
        rule.esperarTexto("S02E02", substring = true)
        assertFalse(rule.existe("S01E01", substring = true))
        clicar("Temporada 1")
        // Picking episode 2 queues the whole season, six episodes, with the queue index at 1.
        clicar("S01E02", substring = true)
        esperar(5_000) { FilaReproducao.pedido != null }
        assertEquals(listOf("1001", "1002", "1003", "1004", "1005", "1006"), FilaReproducao.fila.map { it.episodioId })
        assertEquals(1, FilaReproducao.indiceNaFila)
        assertEquals("1002", FilaReproducao.pedido!!.episodioId)
        // The earlier episode ends up marked watched, and back on the detail screen exactly one
        // Assistido mark shows.
        esperar(5_000) { "1001" in runBlocking { fav.idsAssistidos() } }
        voltar()
        rule.esperarTexto("Continuar")
        rule.waitUntil(5_000) { rule.onAllNodesWithContentDescription("Assistido").fetchSemanticsNodes().size == 1 }
        clicar("Adicionar aos fav")
        esperar(5_000) { TipoConteudo.SERIE to "301" in favoritos() }
        rule.esperarTexto("Favoritado")
        FilaReproducao.limpar()
        // After the queue is cleared, Continuar asks for 1002, the episode last played.
        clicar("Continuar")
        esperar(5_000) { FilaReproducao.pedido != null }
        assertEquals("1002", FilaReproducao.pedido!!.episodioId)
    }

    @Test
    fun favoritosAbremOsDetalhes() {
        runBlocking { fav.alternarFavorito(ItemFavorito("301", TipoConteudo.SERIE, "Caminhos do Sertão")) }
        abrir("Favoritos")
        clicar("O Último Resgate")
        rule.esperarTexto("Reproduzir")
        voltar()
        clicar("Caminhos do Sertão")
        rule.esperarTexto("Temporada 1")
    }
}
