package com.cylario.iptvplayer

/**
 * Fila de reprodução compartilhada entre as telas e o player: o pedido atual e, para séries, a
 * série inteira em ordem com a posição do episódio que toca.
 */
object FilaReproducao {
    var pedido: PedidoReproducao? = null
    var fila: List<PedidoReproducao> = emptyList()
    var indiceNaFila: Int = -1

    fun temProximo(): Boolean = indiceNaFila >= 0 && indiceNaFila < fila.lastIndex

    /** Avança a fila e devolve o próximo pedido (também passa a ser o [pedido] atual). */
    fun proximo(): PedidoReproducao? {
        if (!temProximo()) return null
        indiceNaFila += 1
        return fila[indiceNaFila].also { pedido = it }
    }

    fun limpar() {
        pedido = null
        fila = emptyList()
        indiceNaFila = -1
    }
}
