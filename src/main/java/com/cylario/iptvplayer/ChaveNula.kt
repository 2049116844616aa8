package com.cylario.iptvplayer

/**
 * Função padrão usada em items() do LazyColumn: devolve null para qualquer item.
 */
private object ChaveNula : (Any?) -> Any? {
    /**
     * Ignores the item and always returns null.
     */
    override fun invoke(item: Any?): Any? = null
}
