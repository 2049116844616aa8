package com.cylario.iptvplayer

internal class TelaInicioPlayAction(
    private val onTocar: (PedidoReproducao) -> Unit,
    private val item: ItemEmAndamento
) : () -> Unit {
    override fun invoke() {
        // episodioId reuses a numeric id, else 0: "123" gives 123, "abc" or an out-of-range number
        // gives 0.
        onTocar(
            PedidoReproducao(
                streamId = item.id,
                tipo = item.tipo,
                nome = item.nome,
                capaUrl = item.capa,
                extensao = item.extensao,
                episodioId = item.id.toIntOrNull() ?: 0,
                posicaoInicialMs = item.posicaoMs
            )
        )
    }
}
