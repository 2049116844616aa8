/*
 * Starts live playback by building a LIVE playback request from the item and handing it to the
 * play callback. The request takes the item's id, its name as the title, its cover and its stream
 * number.
 */
package com.cylario.iptvplayer

internal class PlayLiveAction(
    private val onTocar: (PedidoReproducao) -> Unit,
    private val item: ItemGrade,
) : () -> Unit {
    override fun invoke() {
        onTocar(
            PedidoReproducao(
                id = item.id,
                tipo = TipoConteudo.LIVE,
                titulo = item.nome,
                capa = item.capa,
                streamId = item.numeroStream,
            ),
        )
    }
}
