package com.cylario.iptvplayer

/**
 * Chave padrão dos itens da galeria: sempre nula.
 */
object GaleriaBannersNullKey : (Any?) -> Any? {
    override fun invoke(
        @Suppress("UNUSED_PARAMETER") item: Any?,
    ): Any? = null
}
