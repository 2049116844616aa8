/*
 * Callback that, when invoked, launches a coroutine in the given scope and passes a LIVE favorite
 * built from the captured channel to alternarFavorito.
 */
package com.cylario.iptvplayer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class CanalFavoritoAction(
    private val escopo: CoroutineScope,
    private val favoritos: FavoritesManager,
    private val canal: ItemGrade,
) : () -> Unit {
    override fun invoke() {
        escopo.launch {
            favoritos.alternarFavorito(ItemFavorito(canal.id, TipoConteudo.LIVE, canal.nome, canal.capa, canal.extensao))
        }
    }
}
