/*
 * Draws the in-progress entry at a given index of a lazy list, handing CardContinuar its play and
 * remove actions.
 */
package com.cylario.iptvplayer

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class ItensContinuar(
    private val itens: List<ItemEmAndamento>,
    private val onTocar: (PedidoReproducao) -> Unit,
    private val viewModel: HomeViewModel
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val andamento = itens[i]
        // Both actions are remembered per entry, so they are rebuilt only when the entry, callback
        // or view model changes.
        CardContinuar(
            andamento,
            remember(onTocar, andamento) { TelaInicioPlayAction(onTocar, andamento) },
            remember(viewModel, andamento) { TelaInicioRemoveAction(viewModel, andamento) }
        )
    }
}
