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
                nome = item.nome,
                thumb = item.capa,
                numeroStream = item.numeroStream,
            ),
        )
    }
}
