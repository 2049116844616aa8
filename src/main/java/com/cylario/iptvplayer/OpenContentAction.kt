/*
 * Opens an item with its id, choosing the callback by content type.
 */
package com.cylario.iptvplayer

internal class OpenContentAction(
    private val item: ItemGrade,
    private val onAbrirFilme: (String) -> Unit,
    private val onAbrirSerie: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // Only FILME goes to the film callback; every other type, LIVE included, goes to the
        // series callback.
        if (item.tipo == TipoConteudo.FILME) {
            onAbrirFilme(item.id)
        } else {
            onAbrirSerie(item.id)
        }
    }
}
