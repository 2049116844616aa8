/*
 * Screen-less checks, under Robolectric, of the rules beneath login: URL normalisation, what
 * logout keeps in DataStore, how saved profiles merge and are removed, expiry of the on-disk
 * content cache, the repository's memory cache and error texts, and the steps the preloader
 * reports. Every test first calls resetarApp() through @Before. The repository and preloader tests
 * talk to a live stub server over HTTP.
 */
package com.cylario.iptvplayer

import android.app.Application
import androidx.datastore.preferences.core.stringPreferencesKey
import com.cylario.iptvplayer.stub.XtreamStub
import com.google.gson.reflect.TypeToken
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules under login, saved session, profiles, loading screen and the data layer. */
@RunWith(RobolectricTestRunner::class)
class LoginRegrasTest {
    @Before
    fun limpar() = resetarApp()

    @Test
    fun normalizeUrlPoeEsquemaETiraBarras() {
        assertEquals("http://exemplo.com:8080", XtreamClient.normalizeUrl(" exemplo.com:8080// "))
        assertEquals("https://a.b", XtreamClient.normalizeUrl("https://a.b/"))
        assertEquals("HTTP://a.b", XtreamClient.normalizeUrl("HTTP://a.b"))
    }

    @Test
    fun logoutEsqueceASessaoMasGuardaUsuarioEServidor() = runBlocking {
        val sm = SessionManager(contexto())
        sm.saveSession("http://srv:80", "demo", "demo123", null, 1)
        // The nullable fourth argument comes back as an empty string, so after a round trip a null
        // and "" compare equal.
        assertEquals(Session("http://srv:80", "demo", "demo123", "", 1), sm.getSession())
        sm.logout()
        assertNull(sm.getSession())
        assertFalse(sm.isLoggedIn.first())
        // Reads the raw preferences to show that logout blanks only the password; the server and
        // user keys keep their values.
        val prefs = contexto().dataStore.data.first()
        assertEquals("http://srv:80", prefs[stringPreferencesKey("server_url")])
        assertEquals("demo", prefs[stringPreferencesKey("username")])
        assertEquals("", prefs[stringPreferencesKey("password")])
    }

    @Test
    fun sairNoLoginMantemOsPerfisSalvos() {
        runBlocking { PerfisManager(contexto()).registrarAcesso("http://a", "ana", "1", 0) }
        val vm = LoginViewModel(contexto() as Application)
        // logout is called only after the initial session check has finished and loaded the saved
        // profile. This way the assertion below reads a loaded list, not the empty default.
        ate { !vm.uiState.value.checkingSession && vm.uiState.value.perfisSalvos.isNotEmpty() }
        vm.onUsernameChange("ana")
        vm.logout()
        ate { vm.uiState.value.username.isEmpty() }
        // Logout cleared the typed username but left the profile list unchanged.
        assertEquals(listOf("ana"), vm.uiState.value.perfisSalvos.map { it.usuario })
    }

    @Test
    fun perfisAtualizamPorUsuarioEServidorERemoverOAtivoPassaAoSeguinte() = runBlocking {
        val pm = PerfisManager(contexto())
        pm.registrarAcesso("http://a", "ana", "1", 0)
        pm.registrarAcesso("http://b", "bia", "2", 0)
        val ana = pm.listar().first()
        // Same server and user as the first profile, so that entry is updated in place with the
        // new password and index instead of a third entry being added. The updated entry stays
        // first and is the active one.
        pm.registrarAcesso("http://a", "ana", "nova", 2)
        assertEquals(2, pm.listar().size)
        assertEquals(ana.copy(senha = "nova", indiceDns = 2), pm.listar()[0])
        assertEquals(ana.id, pm.idAtivo())
        // salvarPerfil replaces the entry with the same id; here it only renames, and the order
        // stays the same.
        pm.salvarPerfil(ana.copy(nome = "Ana"))
        assertEquals(listOf("Ana", "bia"), pm.listar().map { it.nome })
        // Removing the active profile makes the remaining one active. Removing the last one leaves
        // the active id as an empty string.
        pm.remover(ana.id)
        assertEquals(pm.listar().single().id, pm.idAtivo())
        pm.remover(pm.listar().single().id)
        assertEquals("", pm.idAtivo())
    }

    @Test
    fun cacheValeAteVencer() = runBlocking {
        val cache = CacheConteudo(contexto())
        // Gson needs the full generic type to rebuild List<Category>, because erasure would lose
        // the element type.
        val tipo = object : TypeToken<List<Category>>() {}.type
        cache.salvar("cat", listOf(Category("1", "Notícias")))
        assertTrue(cache.valido("cat"))
        assertEquals(listOf(Category("1", "Notícias")), cache.ler<List<Category>>("cat", tipo))
        // A timestamp one minute past the validity window, written straight into the cache file,
        // so expiry is tested without waiting.
        val velho = System.currentTimeMillis() - CacheConteudo.VALIDADE_MS - 60_000
        File(contexto().filesDir, "cache_conteudo/cat.json").writeText("""{"quando":$velho,"json":"[]"}""")
        assertFalse(cache.valido("cat"))
        // An expired entry is both invalid and unreadable: ler returns null instead of the stale
        // list.
        assertNull(cache.ler<List<Category>>("cat", tipo))
        assertFalse(cache.valido("nunca"))
        // A key that was never written reports Long.MAX_VALUE as its age.
        assertEquals(Long.MAX_VALUE, cache.idadeDoCache("nunca"))
    }

    @Test
    fun repositorioGuardaEmMemoriaETraduzErros() = runBlocking {
        // A private stub, so it can be stopped without affecting the shared stub used further
        // down.
        val proprio = XtreamStub().start()
        val repo = IptvRepository(Session(proprio.url, "demo", "demo123"))
        val categorias = repo.getLiveCategories().getOrThrow()
        assertTrue(categorias.isNotEmpty())
        proprio.stop()
        // Served from memory with the server gone, until clearCache().
        assertEquals(categorias, repo.getLiveCategories().getOrThrow())
        repo.clearCache()
        // Once the memory cache is cleared the request really goes out and fails, and the
        // connection failure comes back as this user-facing message.
        assertEquals("Não foi possível conectar ao servidor.", repo.getLiveCategories().exceptionOrNull()?.message)
        val errada = IptvRepository(Session(stub.url, "demo", "errada"))
        // A wrong password against the running shared stub maps to the credentials message, here
        // on the VOD endpoint.
        assertEquals("Usuário ou senha incorretos.", errada.getVodCategories().exceptionOrNull()?.message)
    }

    @Test
    fun preCarregadorContaAsEtapasEPulaSeOCacheVale() = runBlocking {
        // The preloader is given no session, so the test sets the global one.
        AppSession.current = Session(stub.url, "demo", "demo123")
        val etapas = mutableListOf<Pair<Float, String>>()
        // The first run, with an empty cache, reports each stage with its fraction: 0.10, 0.40,
        // 0.70, 0.95, then 1.
        PreCarregador(contexto()).carregar(false) { p, m -> etapas += p to m }
        assertEquals(
            listOf(0.10f to "Carregando canais...", 0.40f to "Carregando filmes...", 0.70f to "Carregando séries...",
                0.95f to "Finalizando...", 1f to "Pronto"),
            etapas
        )
        etapas.clear()
        // The second run finds the cache still valid and goes straight to 1 and Pronto.
        PreCarregador(contexto()).carregar(false) { p, m -> etapas += p to m }
        assertEquals(listOf(1f to "Pronto"), etapas)
        etapas.clear()
        // With true the cache is cleared first, which adds a 0.05 step before the five full-load
        // steps, six in all.
        PreCarregador(contexto()).carregar(true) { p, m -> etapas += p to m }
        assertEquals(0.05f to "Limpando cache...", etapas.first())
        assertEquals(6, etapas.size)
    }
}
