package com.cylario.iptvplayer

internal class TelaInicioPlayAction(
    private val onTocar: (PedidoReproducao) -> Unit,
    private val item: ItemEmAndamento
) : () -> Unit {
    override fun invoke() {
        // streamId reuses a numeric id, else 0: "123" gives 123, "abc" or an out-of-range number
        // gives 0.
        onTocar(
            PedidoReproducao(
                id = item.id,
                tipo = item.tipo,
                titulo = item.nome,
                capa = item.capa,
                extensao = item.extensao,
                streamId = item.id.toIntOrNull() ?: 0,
                posicaoInicialMs = item.posicaoMs
            )
        )
    }
}
