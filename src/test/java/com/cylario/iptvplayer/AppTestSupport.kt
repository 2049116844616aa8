package com.cylario.iptvplayer

import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import com.cylario.iptvplayer.stub.XtreamStub
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.Executors
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/** Shared test helpers. The stub Xtream server, started once per test JVM (account demo / demo123). */
val stub: XtreamStub by lazy { XtreamStub().start() }

/**
 * MainActivity's compose rule. Effects run on a StandardTestDispatcher that the test clock drives
 * on the main thread: with the default (unconfined) one, a LaunchedEffect resumes after
 * withContext(Dispatchers.IO) on the IO thread, and navigating from there throws.
 */
@OptIn(ExperimentalTestApi::class)
fun regraMainActivity() = createAndroidComposeRule<MainActivity>(StandardTestDispatcher())

fun contexto(): Context = ApplicationProvider.getApplicationContext()

/** Runs the main looper (where viewModelScope resumes) until [cond] holds. */
fun ate(cond: () -> Boolean) {
    val fim = System.currentTimeMillis() + 5_000
    while (!cond()) {
        check(System.currentTimeMillis() < fim) { "condição não alcançada" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** A panel on a free 127.0.0.1 port that answers every call with 200 and [corpo]'s bytes; stop it after use. */
fun painelLocal(corpo: (HttpExchange) -> ByteArray): HttpServer =
    HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
        createContext("/") { troca ->
            val bytes = corpo(troca)
            troca.sendResponseHeaders(200, bytes.size.toLong())
            troca.responseBody.use { it.write(bytes) }
        }
        start()
    }

/** Clears every store, the content cache and the in-memory singletons. */
fun resetarApp() {
    val ctx = contexto()
    @Suppress("UNCHECKED_CAST")
    val perfisStore = Class.forName("com.cylario.iptvplayer.PerfisManagerKt")
        .getDeclaredMethod("getPerfisStore", Context::class.java)
        .apply { isAccessible = true }.invoke(null, ctx) as DataStore<Preferences>
    runBlocking {
        for (store in listOf(ctx.dataStore, ctx.favStore, perfisStore, ctx.modeloStore)) store.edit { it.clear() }
        CacheConteudo(ctx).limparTudo()
    }
    AppSession.current = null
    AppSession.forcarTelaLogin = false
    FilaReproducao.limpar()
}

/** Saves the demo account's session on the stub, so the app starts logged in. */
fun salvarSessaoDemo() = runBlocking {
    SessionManager(contexto()).saveSession(XtreamClient.normalizeUrl(stub.url), "demo", "demo123")
}

/**
 * Outer rule: resets the app (then runs [antes]) BEFORE MainActivity starts. Use as
 * `@get:Rule val regras: RuleChain = RuleChain.outerRule(EstadoLimpo()).around(rule)`.
 */
class EstadoLimpo(private val antes: () -> Unit = {}) : ExternalResource() {
    override fun before() { resetarApp(); antes() }
}

fun ComposeTestRule.existe(texto: String, substring: Boolean = false) =
    onAllNodesWithText(texto, substring = substring).fetchSemanticsNodes().isNotEmpty()

fun ComposeTestRule.esperarTexto(texto: String, substring: Boolean = false, ms: Long = 15_000) =
    waitUntil(ms) { existe(texto, substring) }

/** The Home is open (classic tabs or modern blocks both show "Canais"). */
fun ComposeTestRule.naHome() = onAllNodesWithText("Canais", ignoreCase = true).fetchSemanticsNodes().isNotEmpty()

fun ComposeTestRule.esperarHome() = waitUntil(30_000) { naHome() }

/** Types server, user and password into the login form and presses ENTRAR (no waiting after). */
fun ComposeTestRule.preencherLogin(servidor: String, usuario: String, senha: String) {
    esperarTexto("ENTRAR")
    if (servidor.isNotEmpty()) onNode(hasSetTextAction() and hasText("Servidor / DNS")).performTextInput(servidor)
    if (usuario.isNotEmpty()) onNode(hasSetTextAction() and hasText("Usuário")).performTextInput(usuario)
    if (senha.isNotEmpty()) onNode(hasSetTextAction() and hasText("Senha")).performTextInput(senha)
    onNodeWithText("ENTRAR").performClick()
}

/** Logs in with demo / demo123 on the stub through the form and waits for the Home. */
fun entrarComDemo(rule: ComposeTestRule) {
    rule.preencherLogin(stub.url, "demo", "demo123")
    rule.esperarHome()
}

/**
 * Closes the rule's MainActivity and starts a new one as a new process would: in-memory singletons
 * cleared, stores kept. Set up stores (salvarSessaoDemo, profiles...) before calling it.
 */
fun reiniciarApp(rule: AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>): ActivityScenario<MainActivity> {
    rule.activityRule.scenario.close()
    AppSession.current = null
    AppSession.forcarTelaLogin = false
    FilaReproducao.limpar()
    return ActivityScenario.launch(MainActivity::class.java)
}
