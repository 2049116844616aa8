/*
 * Prefetches channel, movie and series categories and full item lists into CacheConteudo,
 * reporting fractional progress with a stage label. It then writes a marker key so later calls can
 * skip the work while that marker is still valid.
 */
package com.cylario.iptvplayer

import android.content.Context

class PreCarregador(context: Context) {

    private val cache = CacheConteudo(context)

    companion object {
        const val CHAVE_MARCADOR = "precarregado"
    }

    suspend fun jaCarregadoRecente(): Boolean = cache.valido(CHAVE_MARCADOR)

    suspend fun carregar(
        forcar: Boolean,
        aoProgredir: (progresso: Float, etapa: String) -> Unit
    ) {
        // Without a repository it returns silently and never calls the progress callback.
        val repositorio = AppSession.repository ?: return

        // Unless forced, a valid marker jumps straight to full progress.
        if (!forcar && jaCarregadoRecente()) {
            aoProgredir(1f, "Pronto")
            return
        }

        if (forcar) {
            aoProgredir(0.05f, "Limpando cache...")
            cache.limparTudo()
        }

        aoProgredir(0.10f, "Carregando canais...")
        // A failed fetch is simply not saved, so loading continues and the marker is still
        // written.
        repositorio.getLiveCategories().onSuccess { cache.salvar("cat_canais", it) }
        repositorio.getLiveStreams(null).onSuccess { cache.salvar("itens_canais_todos", it) }

        aoProgredir(0.40f, "Carregando filmes...")
        repositorio.getVodCategories().onSuccess { cache.salvar("cat_filmes", it) }
        repositorio.getVodStreams(null).onSuccess { cache.salvar("itens_filmes_todos", it) }

        aoProgredir(0.70f, "Carregando séries...")
        repositorio.getSeriesCategories().onSuccess { cache.salvar("cat_series", it) }
        repositorio.getSeries(null).onSuccess { cache.salvar("itens_series_todos", it) }

        aoProgredir(0.95f, "Finalizando...")
        cache.salvar(CHAVE_MARCADOR, true)
        aoProgredir(1f, "Pronto")
    }

    suspend fun limparCache() {
        cache.limparTudo()
    }
}
