/*
 * Drives MainActivity's settings screen under Robolectric, with each test starting from cleared
 * stores and a saved demo session on the stub. The rule chain resets state before the activity
 * launches. Each test navigates by visible text, then reads the result back through the same
 * managers the app uses: PerfisManager, ModeloManager and SessionManager. Store writes are awaited
 * with gravado, which idles the main looper inside waitUntil because the edits resume there. The
 * server test sets ConfigRemota by reflection, and the @After hook clears it again.
 */
package com.cylario.iptvplayer

import android.content.Intent
import android.os.Looper
import android.provider.Settings
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import java.io.File
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Settings through MainActivity, started logged in as demo on the stub. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h1000dp")
class AjustesTest {
    /**
     * Not annotated as a rule itself: it only runs as the inner link of regras, so the activity
     * starts after EstadoLimpo has reset the app.
     */
    private val rule = regraMainActivity()

    /**
     * Order matters: the outer EstadoLimpo clears every store and saves the demo session before
     * the inner rule launches MainActivity, so the app opens logged in.
     */
    @get:Rule
    val regras: RuleChain = RuleChain.outerRule(EstadoLimpo { salvarSessaoDemo() }).around(rule)

    /**
     * Runs after every test so a server list set through definirConfigRemota does not stay in the
     * ConfigRemota object for the next test.
     */
    @After
    fun semConfigRemota() = definirConfigRemota(null)

    /**
     * Each helper builds a fresh manager over the app context and blocks on its suspend read, so
     * assertions check what is stored, not what the screen shows.
     */
    private fun perfis() = runBlocking { PerfisManager(contexto()).listar() }
    private fun parental() = runBlocking { PerfisManager(contexto()).parental() }
    private fun modelo() = runBlocking { ModeloManager(contexto()).modelo() }

    /** Waits for a store write; DataStore runs the edit on the caller's (main) thread, so the looper is run. */
    private fun gravado(ms: Long = 5_000, cond: () -> Boolean) = rule.waitUntil(ms) { shadowOf(Looper.getMainLooper()).idle(); cond() }

    /** The classic Home's side panel is open from the start; "Ajustes" opens the settings. */
    private fun abrirAjustes() {
        // The side panel's "Trocar modelo" entry marks the classic Home as ready; the long timeout
        // covers the activity's start.
        rule.esperarTexto("Trocar modelo", ms = 30_000)
        rule.onNodeWithText("Ajustes").performClick()
        // "Modelo do app" is one of the settings sections, so seeing it confirms the screen
        // switched.
        rule.esperarTexto("Modelo do app")
    }

    /**
     * The default waits for the classic Home's panel; a test that switched to the modern layout
     * passes a text only that Home shows, such as "TV ao Vivo".
     */
    private fun voltar(esperar: String = "Trocar modelo") {
        rule.onNodeWithContentDescription("Voltar").performClick()
        rule.esperarTexto(esperar)
    }

    /**
     * onNode expects a single match, so this is only used while exactly one text field (the
     * password field) is on screen.
     */
    private fun digitar(texto: String) = rule.onNode(hasSetTextAction()).performTextInput(texto)

    @Test
    fun menuVoltaAHomeEAMensagemSomeAoToque() {
        abrirAjustes()
        // The section title doubles as the assertion message, so a failure names the missing
        // section.
        for (secao in listOf("Perfis", "Controle parental", "Modelo do app")) assertTrue(secao, rule.existe(secao))
        // No ConfigApp is set in this test, and the Servidores section is not offered.
        assertFalse(rule.existe("Servidores"))
        rule.onNodeWithText("Controle parental").performClick()
        digitar("2580")
        rule.onNodeWithText("Criar").performClick()
        rule.esperarTexto("Senha definida.")
        // Tapping the confirmation message should dismiss it; the wait fails after 5 s if it
        // stays.
        rule.onNodeWithText("Senha definida.").performClick()
        rule.waitUntil(5_000) { !rule.existe("Senha definida.") }
        voltar()
    }

    @Test
    fun perfisUsarOutroRemoverENovoAcesso() {
        // Saves two accesses on the stub, maria first; demo's session is the one already saved by
        // the rule chain, so demo is the account in use.
        runBlocking {
            val pm = PerfisManager(contexto())
            pm.registrarAcesso(stub.url, "maria", "maria123", 0)
            pm.registrarAcesso(stub.url, "demo", "demo123", 0)
        }
        rule.esperarTexto("demo", ms = 30_000)
        abrirAjustes()
        rule.esperarTexto("Em uso agora")
        // Picking maria's row switches the session to her account.
        rule.onNodeWithText("maria").performClick()
        // The Home comes back as maria: the new session is saved and the side panel shows her account.
        rule.waitUntil(30_000) { !rule.existe("Perfis salvos") && rule.existe("Trocar modelo") && rule.existe("maria") }
        // Both the in-memory session and the stored one must now belong to maria.
        assertEquals("maria", AppSession.current?.username)
        assertEquals("maria", runBlocking { SessionManager(contexto()).getSession() }?.username)
        abrirAjustes()
        rule.esperarTexto("Em uso agora")
        // onNodeWithContentDescription fails on more than one match, so exactly one row offers
        // Remover; afterwards only maria is listed, meaning demo's access was the one removed.
        rule.onNodeWithContentDescription("Remover").performClick()
        gravado { perfis().map { it.usuario } == listOf("maria") }
        rule.onNodeWithText("Adicionar outro acesso").performClick()
        rule.esperarTexto("ENTRAR")
        // Waits a second and lets Compose settle, then checks that the login form is still on
        // screen after that time.
        Thread.sleep(1_000)
        rule.waitForIdle()
        assertTrue(rule.existe("ENTRAR"))
    }

    @Test
    fun parentalSenhaPortaoEBloqueioQueAHomePede() {
        abrirAjustes()
        rule.onNodeWithText("Controle parental").performClick()
        digitar("2468")
        rule.onNodeWithText("Criar").performClick()
        // The status line is matched as a substring because it carries more text after "Senha
        // ativa".
        rule.esperarTexto("Senha ativa", substring = true)
        // Each triple is tab, category name and the key stored in ConfigParental.bloqueadas, in
        // the form TAB:categoryId, e.g. Filmes / Ação → FILMES:4.
        val bloqueios = listOf(Triple("Canais", "Notícias", "CANAIS:1"), Triple("Filmes", "Ação", "FILMES:4"), Triple("Séries", "Drama", "SERIES:7"))
        for ((aba, categoria, chave) in bloqueios) {
            rule.onNodeWithText(aba).performClick()
            rule.esperarTexto(categoria)
            rule.onNodeWithText(categoria).performClick()
            // Waits for each key separately, so a missed write points at its tab.
            gravado { chave in parental().bloqueadas }
        }
        // Blocks add up across tabs rather than replacing one another.
        assertEquals(setOf("CANAIS:1", "FILMES:4", "SERIES:7"), parental().bloqueadas)
        // The Séries tab is still selected, so tapping Drama again unblocks it and leaves two
        // keys.
        rule.onNodeWithText("Drama").performClick()
        gravado { parental().bloqueadas == setOf("CANAIS:1", "FILMES:4") }
        voltar()
        // The Home asks the password for the category blocked here.
        rule.onNodeWithText("Filmes").performClick()
        rule.esperarTexto("Ação")
        rule.onNodeWithText("Ação").performClick()
        rule.esperarTexto("Categoria bloqueada")
        // Dismisses the password prompt without unlocking.
        rule.onNodeWithText("Cancelar").performClick()
        // With a password set, the section asks for it first.
        abrirAjustes()
        rule.onNodeWithText("Controle parental").performClick()
        rule.esperarTexto("Digite a senha")
        // A wrong password first: the gate stays and shows the error; the right one then opens the
        // section.
        digitar("1357")
        rule.onNodeWithText("Entrar").performClick()
        rule.esperarTexto("Senha incorreta.")
        digitar("2468")
        rule.onNodeWithText("Entrar").performClick()
        rule.esperarTexto("Senha ativa", substring = true)
    }

    @Test
    fun modeloSalvoAHomeSegueOBotaoAlternaELimparCache() {
        rule.esperarTexto("Trocar modelo", ms = 30_000)
        // Uses the side panel's switch directly, then waits for both the stored MODERNO model and
        // the modern Home's "TV ao Vivo".
        rule.onNodeWithText("Trocar modelo").performClick()
        gravado(10_000) { modelo() == ModeloApp.MODERNO && rule.existe("TV ao Vivo") }
        // Writing PADRAO straight to the store is expected to bring back the classic Home, since
        // abrirAjustes waits for its "Trocar modelo" entry.
        runBlocking { ModeloManager(contexto()).definir(ModeloApp.PADRAO) }
        abrirAjustes()
        rule.onNodeWithText("Modelo do app").performClick()
        // The content cache folder must hold files here, so the empty check after clearing
        // actually proves the clear.
        assertFalse(File(contexto().filesDir, "cache_conteudo").listFiles().isNullOrEmpty())
        rule.onNodeWithText("Limpar cache do aplicativo").performClick()
        rule.esperarTexto("Cache limpo!", substring = true)
        assertTrue(File(contexto().filesDir, "cache_conteudo").listFiles().isNullOrEmpty())
        // Picking Moderno in settings stores it, and Voltar then lands on the modern Home.
        rule.onNodeWithText("Moderno").performClick()
        gravado { modelo() == ModeloApp.MODERNO }
        voltar(esperar = "TV ao Vivo")
    }

    @Test
    fun servidoresTrocaSondandoOEscolhido() {
        // Binds a free port and closes it at once, leaving a port nothing listens on, so Servidor
        // 2's probe fails.
        val fechado = ServerSocket(0).use { it.localPort }
        // The same stub under another host name: Servidor 3 answers, but its URL differs from the
        // saved one.
        val outroNome = stub.url.replace("127.0.0.1", "localhost")
        // List positions give the labels (index 0 → Servidor 1, 1 → Servidor 2, 2 → Servidor 3),
        // and the saved indiceDns is this zero-based index.
        definirConfigRemota(ConfigApp(dnsLista = listOf(stub.url, "127.0.0.1:$fechado", outroNome)))
        abrirAjustes()
        rule.onNodeWithText("Servidores").performClick()
        rule.esperarTexto("Conectado")
        rule.onNodeWithText("Servidor 2").performClick()
        rule.esperarTexto("O Servidor 2 não respondeu.")
        rule.onNodeWithText("Servidor 3").performClick()
        rule.esperarTexto("Conectado ao Servidor 3.")
        assertEquals(outroNome, AppSession.current?.serverUrl)
        val salva = runBlocking { SessionManager(contexto()).getSession() }
        // outroNome sits at index 2, which the saved session must record along with the URL.
        assertEquals(outroNome to 2, salva?.serverUrl to salva?.indiceDns)
    }

    @Test
    fun dialogoDeAtualizacaoBaixaOApkEAbreOInstalador() {
        rule.esperarTexto("Trocar modelo", ms = 30_000)
        val info = InfoVersao(true, 99, "9.9", "${stub.url}/apk/app.apk", false)
        // Replaces the activity's content with the update dialog alone, pointed at an APK served
        // by the stub.
        rule.runOnUiThread { rule.activity.setContentDialogo(info) }
        rule.onNodeWithText("Atualizar agora").performClick()
        // Without the "install unknown apps" permission it says why and opens that setting.
        rule.esperarTexto("Ative a permissão", substring = true)
        // Robolectric records started activities on the application shadow; nextStartedActivity
        // returns them one at a time.
        val app = shadowOf(rule.activity.application)
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, app.nextStartedActivity.action)
        // The first click already downloaded the file into cacheDir; the test expects 300 × 1024 =
        // 307,200 bytes.
        assertEquals(300L * 1024, File(contexto().cacheDir, "atualizacao.apk").length())
        // With the permission granted, the next click goes on to the installer.
        shadowOf(contexto().packageManager).setCanRequestPackageInstalls(true)
        rule.onNodeWithText("Atualizar agora").performClick()
        var instalador: Intent? = null
        // Polls until an activity start is recorded and keeps that intent.
        rule.waitUntil(10_000) { instalador = app.nextStartedActivity; instalador != null }
        assertEquals(Intent.ACTION_VIEW, instalador!!.action)
        assertEquals("application/vnd.android.package-archive", instalador!!.type)
        // The APK is handed over through the app's FileProvider authority, not as a file path.
        assertEquals("com.cylario.iptvplayer.fileprovider", instalador!!.data?.authority)
    }
}

/**
 * Test-only helper: shows just the dialog inside the app theme, with an empty trailing callback.
 */
private fun MainActivity.setContentDialogo(info: InfoVersao) = setContent { AppTheme { DialogoAtualizacao(info) {} } }

/** Sets ConfigRemota's config as a remote config would (its setter is private). */
fun definirConfigRemota(config: ConfigApp?) {
    // Reflection reaches the private backing field on the ConfigRemota object; passing null clears
    // it.
    ConfigRemota::class.java.getDeclaredField("config").apply { isAccessible = true }.set(ConfigRemota, config)
}
