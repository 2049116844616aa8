package com.cylario.iptvplayer

import androidx.compose.runtime.MutableState

internal class CanalPreviewClick(
    private val canal: ItemGrade,
    private val onTocar: (PedidoReproducao) -> Unit,
    private val canalPreview: MutableState<ItemGrade?>,
) : () -> Unit {
    /**
     * Matching is by id, not by instance, so a reloaded copy of the previewed channel still plays.
     */
    override fun invoke() {
        // A tap on the channel already in preview plays it; otherwise it becomes the preview
        if (canalPreview.value?.id == canal.id) onTocar(pedidoCanal(canal))
        else canalPreview.value = canal
    }
}
