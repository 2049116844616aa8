/*
 * Robolectric tests for the rules behind the settings screen. Each test drives the same helpers
 * and view models the screens use, then checks the result in UI state and in what was persisted,
 * reading it back through new manager instances. Asynchronous view-model work is awaited with ate
 * before its result is checked, and the whole app is reset with resetarApp before every test. A
 * download test fetches from stub.url and checks both a successful download and a missing file.
 */
package com.cylario.iptvplayer

import android.app.Application
import android.os.Looper
import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The rules under the settings: parental password and gate, blocking keys, model, cache, APK download. */
@RunWith(RobolectricTestRunner::class)
class AjustesRegrasTest {
    @Before
    fun limpar() = resetarApp()

    /**
     * A getter, not a stored field, so every read builds a new PerfisManager and sees what is
     * persisted, not a cached instance.
     */
    private val perfis get() = PerfisManager(contexto())

    @Test
    fun senhaSoDigitosDeQuatroASeisEVaziaDesliga() {
        val campo = mutableStateOf("")
        // Letters are dropped and the input is cut to six digits: "12a3456789" becomes "123456".
        filtrarSenha(campo, "12a3456789")
        assertEquals("123456", campo.value)
        val vm = AjustesViewModel(contexto() as Application)
        campo.value = "123"
        confirmarSenha(vm, campo)
        // Runs the main-looper tasks still pending, so a write that "123" might have queued would
        // be caught by the next checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("123", campo.value)
        // A password of three digits is refused: the field keeps its text and the parental config
        // stays at its default.
        assertEquals(ConfigParental(), runBlocking { perfis.parental() })
        campo.value = "1234"
        confirmarSenha(vm, campo)
        // An accepted password empties the field at once, before the view model reports its
        // message.
        assertEquals("", campo.value)
        ate { vm.state.value.mensagem == "Senha definida." }
        assertEquals(ConfigParental(ativo = true, senha = "1234"), vm.state.value.parental)
        // An empty password turns the control off and also clears the stored password.
        vm.definirSenha("")
        ate { vm.state.value.mensagem == "Controle parental desligado." }
        assertEquals(ConfigParental(ativo = false, senha = ""), runBlocking { perfis.parental() })
    }

    @Test
    fun portaoSoAbreComASenhaExata() {
        val pin = mutableStateOf("")
        val aberto = mutableStateOf(false)
        val erro = mutableStateOf<String?>(null)
        val estado = AjustesUiState(parental = ConfigParental(ativo = true, senha = "4321"))
        // Spaces and letters are dropped, leaving "432199".
        secaoParentalFiltrarPin(pin, "4x3y2z1 9 9")
        assertEquals("432199", pin.value)
        // "432199" only starts with the password "4321", so the gate stays shut. The match must be
        // exact.
        secaoParentalVerificar(estado, pin, aberto, erro)
        assertEquals(false to "Senha incorreta.", aberto.value to erro.value)
        pin.value = "4321"
        secaoParentalVerificar(estado, pin, aberto, erro)
        assertEquals(true to null, aberto.value to erro.value)
    }

    @Test
    fun bloqueioPorChaveEAChaveQueAHomeLe() {
        val vm = AjustesViewModel(contexto() as Application)
        vm.alternarBloqueio(Aba.FILMES, "4")
        ate { vm.state.value.parental.bloqueadas.isNotEmpty() }
        // A block is stored under the key "FILMES:4", made from the tab and the category id.
        assertEquals(setOf("FILMES:4"), runBlocking { perfis.parental() }.bloqueadas)
        val home = HomeViewModel(contexto() as Application)
        ate { chaveCategoria(Aba.FILMES, "4") in home.uiState.value.bloqueadas }
        // A second call with the same tab and id removes the key, so the call toggles.
        vm.alternarBloqueio(Aba.FILMES, "4")
        ate { vm.state.value.parental.bloqueadas.isEmpty() }
        assertTrue(runBlocking { perfis.parental() }.bloqueadas.isEmpty())
    }

    @Test
    fun modeloSalvoLidoDeVoltaEAlternado() = runBlocking {
        val gestor = ModeloManager(contexto())
        assertEquals(ModeloApp.PADRAO, gestor.modelo())
        definirModeloModerno(gestor)
        assertEquals(ModeloApp.MODERNO, ModeloManager(contexto()).modelo())
        // trocarModelo switches away from the value in the state it is given, so MODERNO becomes
        // PADRAO and back again.
        trocarModelo(gestor, mutableStateOf(ModeloApp.MODERNO))
        assertEquals(ModeloApp.PADRAO, gestor.modelo())
        trocarModelo(gestor, mutableStateOf(ModeloApp.PADRAO))
        assertEquals(ModeloApp.MODERNO, gestor.modelo())
        // An unknown id such as 99 falls back to PADRAO.
        assertEquals(ModeloApp.PADRAO, ModeloApp.porId(99))
    }

    @Test
    fun limparCacheEsvaziaOConteudo() = runBlocking {
        val cache = CacheConteudo(contexto())
        cache.salvar("cat_canais", listOf("x"))
        cache.salvar(PreCarregador.CHAVE_MARCADOR, true)
        val limpando = mutableStateOf(true)
        val limpou = mutableStateOf(false)
        // Both state flags are set to their opposite values first, so the final check proves the
        // call itself sets them.
        limparCacheModelo(contexto(), limpando, limpou)
        assertFalse(cache.valido("cat_canais"))
        assertFalse(PreCarregador(contexto()).jaCarregadoRecente())
        assertEquals(false to true, limpando.value to limpou.value)
    }

    @Test
    fun apkBaixadoComProgressoOuNuloSemArquivo() = runBlocking {
        val atualizador = AtualizadorApp(contexto())
        val passos = mutableListOf<Float>()
        val apk = atualizador.baixarApk(InfoVersao(apkUrl = "${stub.url}/apk/app.apk"), "") { passos += it }
        // The stub serves 300 KiB. The progress steps must be more than two, never decrease, and
        // end at exactly 1.
        assertEquals(300L * 1024, apk?.length())
        assertTrue(passos.size > 2 && passos.zipWithNext().all { (a, b) -> a <= b } && passos.last() == 1f)
        // A URL with nothing behind it returns null instead of a file.
        assertNull(atualizador.baixarApk(InfoVersao(apkUrl = "${stub.url}/nada"), "") {})
    }
}
