/*
 * Builds the classic-model home screen: an optional side bar with the account, tabs and actions,
 * next to a content area chosen by the current tab. All state comes from HomeViewModel's uiState
 * flow. User choices go back into view-model calls such as selecionarAba, alternarSidebar and
 * selecionarCategoria, and navigation leaves through the callback parameters. Lists and grids are
 * filled by helper objects that get the whole item list and render one position by index. The
 * parental-password dialog is drawn over everything while pedindoSenha is set.
 */
package com.cylario.iptvplayer

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

/**
 * Home do modelo clássico: barra lateral (conta, abas, ações) e o conteúdo da aba — Início
 * (continuar assistindo e favoritos), Canais/Filmes/Séries (categorias + grade com busca) e
 * Favoritos (grade de todos os favoritos).
 */
@Composable
fun HomeScreen(
    onAbrirFilme: (String) -> Unit,
    onAbrirSerie: (String) -> Unit,
    onPedido: (PedidoReproducao) -> Unit,
    onSair: () -> Unit,
    onAbrirAjustes: () -> Unit,
    onTrocarModelo: () -> Unit,
    onRecarregar: () -> Unit,
    viewModel: HomeViewModel = viewModel(),
) {
    // The State object is kept alongside its value because the grid item content built below
    // receives the State itself and can read the newest value when it runs. `state` is only this
    // composition's snapshot. Collection pauses while the lifecycle is below STARTED.
    val estado = viewModel.uiState.collectAsStateWithLifecycle()
    val state = estado.value

    Box(Modifier.fillMaxSize().background(CorFundo)) {
        Row(Modifier.fillMaxSize()) {
            // The side bar is composed only while sidebarAberta is true, and the Menu icon flips
            // it through alternarSidebar. When hidden, the content column takes the full width.
            if (state.sidebarAberta) {
                Column(
                    Modifier.width(190.dp).fillMaxHeight().background(CorSuperficie)
                        .verticalScroll(rememberScrollState()).padding(vertical = 12.dp)
                ) {
                    // The account block is skipped while conta is null. A null username prints an
                    // empty line, and formatarVenc shows "Ilimitada" for a blank expiry or a dash
                    // for a non-numeric one.
                    state.conta?.let { conta ->
                        Column(Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
                            Text(conta.username ?: "", color = CorTexto, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                            Text("Vencimento: ${formatarVenc(conta.expDate)}", color = CorTextoFraco, fontSize = 11.sp)
                        }
                    }
                    Spacer(Modifier.height(8.dp))
                    // There is one row per Aba entry, in declaration order. The highlighted row is
                    // the one equal to state.aba.
                    Aba.entries.forEach { aba ->
                        ItemCategoria(aba.titulo, state.aba == aba) { viewModel.selecionarAba(aba) }
                    }
                    Spacer(Modifier.height(16.dp))
                    AcaoLateral("Recarregar", Icons.Filled.Refresh, onRecarregar)
                    AcaoLateral("Ajustes", Icons.Filled.Settings, onAbrirAjustes)
                    AcaoLateral("Trocar modelo", Icons.Filled.SwapHoriz, onTrocarModelo)
                    AcaoLateral("Sair", Icons.AutoMirrored.Filled.ExitToApp, onSair)
                }
            }

            // weight(1f) gives this column whatever width the 190dp side bar leaves, or all of it
            // when the bar is closed.
            Column(Modifier.weight(1f).fillMaxHeight()) {
                Row(
                    Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(
                        Icons.Filled.Menu, "Menu", tint = CorTexto,
                        modifier = Modifier.size(28.dp).clickable { viewModel.alternarSidebar() },
                    )
                    Spacer(Modifier.width(12.dp))
                    // Only the Canais, Filmes and Séries tabs get a search field.
                    // remember(viewModel) keeps one change handler across recompositions instead
                    // of building a new one on every keystroke.
                    if (state.aba == Aba.CANAIS || state.aba == Aba.FILMES || state.aba == Aba.SERIES) {
                        OutlinedTextField(
                            value = state.busca,
                            onValueChange = remember(viewModel) { HomeBuscaChangeRef(viewModel) },
                            modifier = Modifier.weight(1f),
                            placeholder = { Text("Buscar", color = CorTextoFraco) },
                            leadingIcon = { Icon(Icons.Filled.Search, null, tint = CorTextoFraco) },
                            singleLine = true,
                        )
                    }
                }

                // Início and Favoritos have their own layouts. Every other tab shows the category
                // panel beside an item grid.
                when (state.aba) {
                    Aba.INICIO -> TelaInicio(state, viewModel, onAbrirFilme, onAbrirSerie, onPedido)
                    Aba.FAVORITOS -> GradeFavoritos(state.favoritos, onAbrirFilme, onAbrirSerie, onPedido)
                    else -> Row(Modifier.fillMaxSize()) {
                        PainelCategorias(state, viewModel)
                        Box(Modifier.weight(1f).fillMaxHeight()) {
                            // The list is fetched from the view model on each recomposition. When
                            // the "★ Favoritos" category is active, it holds the tab's favorites;
                            // otherwise it holds the filtered items.
                            val itens = if (state.mostrandoFavoritosCategoria) viewModel.getFavoritosDaAba()
                            else viewModel.getItensFiltrados()
                            // The checks run in a fixed order: loading beats an error, and an
                            // error beats an empty list. For example, with carregandoItens true
                            // and erro set, the spinner shows and not the error.
                            if (state.carregandoItens || state.carregandoCategorias) {
                                CircularProgressIndicator(Modifier.align(Alignment.Center), color = CorDestaque)
                            } else if (state.erro != null) {
                                EstadoVazio(state.erro)
                            } else if (itens.isEmpty()) {
                                EstadoVazio("Nenhum item encontrado.")
                            } else {
                                // Movies and series share one open action, which receives both
                                // callbacks. It is passed for both parameters, and channels get a
                                // PlayLiveAction that sends a playback request. These lambdas are
                                // rebuilt on every recomposition.
                                val abrir: (ItemGrade) -> Unit = { item -> OpenContentAction(item, onAbrirFilme, onAbrirSerie)() }
                                val conteudo = HomeScreenGridItemContent(
                                    itens, { item -> PlayLiveAction(onPedido, item)() }, viewModel, abrir, abrir, estado
                                )
                                // Adaptive cells fit as many columns as the width allows. At 700dp
                                // wide, the padding leaves 676dp, so (676+12)/(130+12) gives 4
                                // channel columns and (676+12)/(110+12) gives 5 poster columns.
                                LazyVerticalGrid(
                                    columns = GridCells.Adaptive(if (state.aba == Aba.CANAIS) 130.dp else 110.dp),
                                    contentPadding = PaddingValues(12.dp),
                                    verticalArrangement = Arrangement.spacedBy(12.dp),
                                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                                ) {
                                    // Items are addressed by index into `itens`, which is the same
                                    // list handed to the item content, so index and item stay in
                                    // step.
                                    items(itens.size, contentType = HomeScreenGridContentType(HomeScreenNoContentType, itens)) { i ->
                                        conteudo(this, i)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Being declared after the Row inside the Box puts the dialog above the whole screen. Only
        // whether pedindoSenha is non-null matters here. Confirm passes the password with an empty
        // completion lambda, and cancel goes to cancelarSenhaParental.
        state.pedindoSenha?.let {
            DialogoSenhaParental(
                onConfirmar = { senha -> viewModel.conferirSenhaParental(senha) {} },
                onCancelar = { viewModel.cancelarSenhaParental() },
            )
        }
    }
}

/** Aba Início: "Continuar assistindo" e os favoritos, em fileiras. */
@Composable
private fun TelaInicio(
    state: HomeUiState,
    viewModel: HomeViewModel,
    onAbrirFilme: (String) -> Unit,
    onAbrirSerie: (String) -> Unit,
    onPedido: (PedidoReproducao) -> Unit,
) {
    // With nothing in progress and no favorites, a single hint replaces the list, and the function
    // returns before building any LazyColumn.
    if (state.emAndamento.isEmpty() && state.favoritos.isEmpty()) {
        EstadoVazio("O que você estiver assistindo e seus favoritos aparecem aqui.")
        return
    }
    // Each section is a title item followed by one item that holds a horizontal LazyRow. A section
    // whose list is empty adds neither item.
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(horizontal = 16.dp, vertical = 4.dp)) {
        if (state.emAndamento.isNotEmpty()) {
            item { TituloSecao("Continuar assistindo") }
            item {
                // The row content helper gets the in-progress list and the view model, and renders
                // one position per LazyRow item.
                val continuar = ItensContinuar(state.emAndamento, onPedido, viewModel)
                LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    items(state.emAndamento.size, contentType = ItensTipoDoItem(ItensTipoNulo(), state.emAndamento)) { i ->
                        continuar(this, i)
                    }
                }
            }
        }
        if (state.favoritos.isNotEmpty()) {
            item { TituloSecao("Favoritos") }
            item {
                // Favorites here are drawn by their own content helper, which gets the favorites
                // list and the open and play callbacks.
                val favoritos = TelaInicioItemContent(state.favoritos, onAbrirFilme, onAbrirSerie, onPedido)
                LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    items(state.favoritos.size, contentType = TelaInicioContentType(TelaInicioNoContentType, state.favoritos)) { i ->
                        favoritos(this, i)
                    }
                }
            }
        }
    }
}

/** Aba Favoritos: todos os favoritos numa grade. */
@Composable
private fun GradeFavoritos(
    favoritos: List<ItemFavorito>,
    onAbrirFilme: (String) -> Unit,
    onAbrirSerie: (String) -> Unit,
    onPedido: (PedidoReproducao) -> Unit,
) {
    // An empty favorites list shows a message instead of an empty grid and returns early.
    if (favoritos.isEmpty()) {
        EstadoVazio("Nenhum favorito ainda.")
        return
    }
    val conteudo = GradeFavoritosItemContent(favoritos, onAbrirFilme, onAbrirSerie, onPedido)
    // All favorites share one 110dp minimum cell, whatever their type.
    LazyVerticalGrid(
        columns = GridCells.Adaptive(110.dp),
        contentPadding = PaddingValues(12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        items(favoritos.size, contentType = GradeFavoritosContentTypeAt(GradeFavoritosNoContentType, favoritos)) { i ->
            conteudo.invoke(this, i)
        }
    }
}

/** Categorias da aba, com os favoritos da aba no topo. */
@Composable
private fun PainelCategorias(state: HomeUiState, viewModel: HomeViewModel) {
    // The helper gets the current selection, so it can mark the selected category. Each row
    // selection goes to selecionarCategoria.
    val conteudo = PainelCategoriasItemContent(state.categorias, state.categoriaSelecionada) { viewModel.selecionarCategoria(it) }
    LazyColumn(Modifier.width(200.dp).fillMaxHeight().background(CorSuperficie)) {
        // A fixed "★ Favoritos" row comes before the real categories. It selects the
        // CATEGORIA_FAVORITOS constant and is highlighted while mostrandoFavoritosCategoria is
        // true.
        item {
            ItemCategoria("★ Favoritos", state.mostrandoFavoritosCategoria) {
                viewModel.selecionarCategoria(HomeViewModel.CATEGORIA_FAVORITOS)
            }
        }
        items(state.categorias.size, contentType = PainelCategoriasContentType(PainelCategoriasNoContentType, state.categorias)) { i ->
            conteudo(this, i)
        }
    }
}

/** Linha de categoria (ou de aba) da barra lateral. */
@Composable
fun ItemCategoria(nome: String, selecionado: Boolean, onSelect: () -> Unit) {
    // Because clickable comes before padding, the whole padded row responds to taps, and the
    // highlight background covers the padding too. Names stay on one line and end in an ellipsis
    // when too long.
    Text(
        text = nome,
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onSelect)
            .background(if (selecionado) CorDestaque.copy(alpha = 0.08f) else Color.Transparent)
            .padding(horizontal = 16.dp, vertical = 11.dp),
        color = if (selecionado) CorDestaque else CorTextoFraco,
        fontSize = 13.sp,
        fontWeight = if (selecionado) FontWeight.Bold else FontWeight.Normal,
        overflow = TextOverflow.Ellipsis,
        softWrap = false,
        maxLines = 1,
    )
}

/**
 * Sits below the tabs in the side bar. The full-width clickable makes the whole line, not just the
 * icon and text, trigger the action.
 */
@Composable
private fun AcaoLateral(texto: String, icone: ImageVector, aoClicar: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = aoClicar).padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icone, null, tint = CorTextoFraco, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(10.dp))
        Text(texto, color = CorTexto, fontSize = 13.sp)
    }
}

/**
 * Cartão de um favorito (Início e aba Favoritos): um canal toca direto; um filme ou uma série
 * abre o detalhe. O id do canal é o seu stream_id.
 */
@Composable
fun CardMiniFavorito(
    favorito: ItemFavorito,
    onAbrirFilme: (String) -> Unit,
    onAbrirSerie: (String) -> Unit,
    onTocar: (PedidoReproducao) -> Unit,
) {
    // The favorite is rebuilt as an ItemGrade so it can reuse the grid's cards and actions. The
    // stream number is the id parsed as an integer: "1234" gives 1234, and a non-numeric id gives
    // 0.
    val item = ItemGrade(favorito.id, favorito.tipo, favorito.nome, favorito.capa, favorito.extensao,
        numeroStream = favorito.id.toIntOrNull() ?: 0)
    // Live channels get the channel card and play directly. Every other type gets the poster card
    // with the open action. Each remembered action is rebuilt only when its keys compare unequal.
    if (item.tipo == TipoConteudo.LIVE) {
        CardCanal(nome = item.nome, logo = item.capa, favorito = true,
            aoClicar = remember(onTocar, item) { PlayLiveAction(onTocar, item) })
    } else {
        CardPoster(nome = item.nome, capa = item.capa, favorito = true,
            aoClicar = remember(item, onAbrirFilme, onAbrirSerie) { OpenContentAction(item, onAbrirFilme, onAbrirSerie) })
    }
}
