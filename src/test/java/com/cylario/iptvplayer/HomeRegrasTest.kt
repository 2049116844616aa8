/*
 * Checks HomeViewModel directly, without an activity, against a local panel that holds back the
 * channel categories until released. Switching to channels and then to films leaves the channel
 * reply pending. Once that reply arrives, the state must still show films. ate drives the main
 * looper, where the view model's coroutines resume.
 */
package com.cylario.iptvplayer

import android.app.Application
import java.util.concurrent.CountDownLatch
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules under the classic Home's tabs. */
@RunWith(RobolectricTestRunner::class)
class HomeRegrasTest {
    @Before
    fun limpar() = resetarApp()

    @Test
    fun respostaAtrasadaDaAbaAnteriorNaoSubstituiAAtual() {
        // A panel whose channel categories answer only once the test lets them.
        val liberar = CountDownLatch(1)
        val painel = painelLocal { troca ->
            val acao = troca.requestURI.query.orEmpty()
            when {
                "get_live_categories" in acao -> { liberar.await(); """[{"category_id":"1","category_name":"Notícias"}]""" }
                "get_vod_categories" in acao -> """[{"category_id":"2","category_name":"Ação"}]"""
                else -> "[]"
            }.toByteArray()
        }
        try {
            // The session points at the local panel, which is where the view model sends its
            // requests.
            AppSession.current = Session("http://127.0.0.1:${painel.address.port}", "demo", "demo123")
            val vm = HomeViewModel(contexto() as Application)
            vm.selecionarAba(Aba.CANAIS)
            vm.selecionarAba(Aba.FILMES)
            // The films' category 2 must be selected before the delayed reply is released.
            ate { vm.uiState.value.categoriaSelecionada == "2" }
            liberar.countDown()
            // Keeps the looper running one more second, so the late channel reply has time to
            // land.
            val fim = System.currentTimeMillis() + 1_000
            ate { System.currentTimeMillis() > fim }
            val estado = vm.uiState.value
            assertEquals(Aba.FILMES to "2", estado.aba to estado.categoriaSelecionada)
            assertEquals(listOf("2"), estado.categorias.map { it.categoryId })
        } finally {
            painel.stop(0)
        }
    }
}
