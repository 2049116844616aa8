/*
 * Draws the movies and series browsing screen: a top bar with back arrow, tab chips and a search
 * field, then a category sidebar beside a poster grid. All data comes from HomeViewModel's
 * uiState. User actions go back to the view model through its methods: tab selection, search text,
 * category clicks and the parental password. A local soFavoritos flag switches the grid between
 * the view model's filtered catalog and this tab's favorites, which are rebuilt as ItemGrade
 * values. AbaTopo draws each tab chip, and CapaItem draws one poster cell with its optional rating
 * badge.
 */
package com.cylario.iptvplayer

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage

// Grade de Filmes e Séries.
// Topo (voltar + abas + busca) + Sidebar de categorias + Grade de itens.
@Composable
fun Modelo2Grade(
    aba: Aba,
    onVoltar: () -> Unit,
    onAoVivo: () -> Unit,
    onFilmes: () -> Unit,
    onSeries: () -> Unit,
    onAbrirConteudo: (ItemGrade) -> Unit,
    viewModel: HomeViewModel = viewModel()
) {
    // Collection pauses while the lifecycle is below STARTED, and each new uiState value
    // recomposes the whole screen.
    val state by viewModel.uiState.collectAsStateWithLifecycle()

    // Runs on first composition and again whenever aba changes, so the view model is told which
    // tab to load before categories and items arrive in state.
    LaunchedEffect(aba) { viewModel.selecionarAba(aba) }

    // Quando true, a grade mostra os favoritos desta aba (em vez do catálogo).
    var soFavoritos by remember { mutableStateOf(false) }
    // Any tab other than FILMES maps to SERIE, CANAIS included, so favorites are never filtered by
    // a channel type here.
    val tipoAba = if (aba == Aba.FILMES) TipoConteudo.FILME else TipoConteudo.SERIE
    // Recomputed on every recomposition from the full favorites list, keeping only entries whose
    // tipo matches the current tab.
    val favoritosAba = state.favoritos.filter { it.tipo == tipoAba }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(Color(0xFF0A0E1A), CorFundo)))
            .systemBarsPadding()
    ) {
        // ---- Topo: voltar + abas + busca ----
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = "Voltar",
                tint = CorTexto,
                modifier = Modifier
                    .size(24.dp)
                    .clickable { onVoltar() }
            )
            Spacer(Modifier.width(16.dp))
            // The chips only call the navigation callbacks; the highlighted chip changes only when
            // the caller passes a different aba back in.
            AbaTopo("TV ao Vivo", aba == Aba.CANAIS, onAoVivo)
            Spacer(Modifier.width(8.dp))
            AbaTopo("Filmes", aba == Aba.FILMES, onFilmes)
            Spacer(Modifier.width(8.dp))
            AbaTopo("Séries", aba == Aba.SERIES, onSeries)
            // The weighted spacer takes all leftover width, pushing the 280dp search box to the
            // right edge.
            Spacer(Modifier.weight(1f))
            // Caixa de busca
            Row(
                modifier = Modifier
                    .width(280.dp)
                    .clip(RoundedCornerShape(22.dp))
                    .background(CorCard)
                    .border(1.dp, CorBorda, RoundedCornerShape(22.dp))
                    .padding(horizontal = 14.dp, vertical = 9.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(Icons.Filled.Search, contentDescription = null,
                    tint = CorTextoFraco, modifier = Modifier.size(17.dp))
                Spacer(Modifier.width(10.dp))
                // The field is controlled: it shows state.busca and sends each edit to
                // onBuscaChange, so typed text appears only after the view model updates busca.
                BasicTextField(
                    value = state.busca,
                    onValueChange = { viewModel.onBuscaChange(it) },
                    modifier = Modifier.weight(1f),
                    textStyle = TextStyle(color = CorTexto, fontSize = 13.sp),
                    singleLine = true,
                    cursorBrush = SolidColor(CorDestaque),
                    decorationBox = { inner ->
                        if (state.busca.isEmpty()) {
                            // The placeholder is drawn only while busca is empty, and it comes
                            // before inner() so the real text field lies on top of it.
                            Text("Pesquisar", color = CorTextoFraco, fontSize = 13.sp)
                        }
                        inner()
                    }
                )
            }
        }

        // ---- Corpo: sidebar + grade ----
        Row(modifier = Modifier.fillMaxSize(), verticalAlignment = Alignment.Top) {

            // Sidebar de categorias
            Column(
                modifier = Modifier
                    .width(230.dp)
                    .fillMaxHeight()
                    .background(Color(0xFF0B0F1A))
            ) {
                // The spinner sits above the list instead of replacing it, so any categories
                // already in state stay visible while loading.
                if (state.carregandoCategorias) {
                    Box(Modifier.fillMaxWidth().padding(20.dp), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(modifier = Modifier.size(20.dp),
                            color = CorDestaque, strokeWidth = 2.dp)
                    }
                }
                LazyColumn(contentPadding = PaddingValues(vertical = 8.dp)) {
                    // Item fixo "Favoritos" — mostra só os favoritos da aba atual.
                    item {
                        // The fixed Favorites row only flips the local flag and does not call the
                        // view model, so the catalog category selection stays unchanged
                        // underneath.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    // Setting this unhighlights every category row, because a
                                    // category counts as selected only while soFavoritos is false.
                                    soFavoritos = true
                                }
                                .background(
                                    if (soFavoritos) CorDestaque.copy(alpha = 0.1f)
                                    else Color.Transparent
                                )
                                .padding(horizontal = 16.dp, vertical = 12.dp)
                        ) {
                            Text(
                                text = "★ Favoritos",
                                color = if (soFavoritos) CorDestaque else CorTextoFraco,
                                fontSize = 13.sp,
                                fontWeight = if (soFavoritos) FontWeight.Bold else FontWeight.Normal
                            )
                        }
                    }
                    items(state.categorias, key = { it.categoryId ?: "todos" }) { cat ->
                        val selecionada = !soFavoritos &&
                            state.categoriaSelecionada == cat.categoryId
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    // Leaving favorites mode before selecting makes the grid
                                    // switch back to the catalog for the clicked category, whose
                                    // id may be null.
                                    soFavoritos = false
                                    viewModel.selecionarCategoria(cat.categoryId)
                                }
                                .background(
                                    if (selecionada) CorDestaque.copy(alpha = 0.1f)
                                    else Color.Transparent
                                )
                                .padding(horizontal = 16.dp, vertical = 12.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // A null name falls back to the fixed label so the row never renders
                            // empty.
                            Text(
                                text = cat.categoryName ?: "CATEGORIA",
                                color = if (selecionada) CorDestaque else CorTextoFraco,
                                fontSize = 13.sp,
                                fontWeight = if (selecionada) FontWeight.Bold else FontWeight.Normal
                            )
                        }
                    }
                }
            }

            // Grade de itens (capas)
            Box(modifier = Modifier.weight(1f).fillMaxHeight(), contentAlignment = Alignment.TopStart) {
                // While items load, the spinner replaces the grid completely, even in favorites
                // mode, where the shown list does not depend on that load.
                if (state.carregandoItens) {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(color = CorDestaque)
                    }
                } else {
                    // Se "Favoritos" estiver ligado, usa só os favoritos desta aba;
                    // senão, mostra os itens do catálogo (já filtrados por busca).
                    val exibidos: List<ItemGrade> =
                        if (soFavoritos) favoritosAba.map {
                            // Only id, tipo, nome, capa and extensao are carried over, passed by
                            // position, so their order must match ItemGrade's constructor.
                            ItemGrade(it.id, it.tipo, it.nome, it.capa, it.extensao)
                        }
                        else viewModel.getItensFiltrados()
                    // Adaptive fits as many columns of at least 118dp as the width allows; for
                    // example, 800dp minus 32dp padding is 768dp, (768+12)/(118+12) gives 6
                    // columns, each (768-5*12)/6 = 118dp wide.
                    LazyVerticalGrid(
                        columns = GridCells.Adaptive(118.dp),
                        contentPadding = PaddingValues(16.dp),
                        verticalArrangement = Arrangement.spacedBy(14.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // Keys are item ids, so a duplicate id within the displayed list makes the
                        // grid throw.
                        items(exibidos, key = { it.id }) { item ->
                            CapaItem(item) {
                                // The whole ItemGrade is handed to the caller, which decides how
                                // to open it.
                                onAbrirConteudo(item)
                            }
                        }
                    }
                }
            }
        }

        // Pede a senha parental enquanto houver um pedido pendente.
        state.pedindoSenha?.let {
            // The dialog stays up as long as pedindoSenha is non-null; confirming passes an empty
            // callback, so it closes only when the view model clears that field.
            DialogoSenhaParental(
                onConfirmar = { senha ->
                    viewModel.conferirSenhaParental(senha) { }
                },
                onCancelar = { viewModel.cancelarSenhaParental() }
            )
        }
    }
}

/**
 * Rounded pill chip; an active chip gets the card background, highlight border and bold highlight
 * text, while an inactive one is transparent with the plain border.
 */
@Composable
private fun AbaTopo(texto: String, ativa: Boolean, aoClicar: () -> Unit) {
    // clickable comes after clip and before padding, so the ripple follows the rounded shape and
    // the padding area also takes clicks.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(20.dp))
            .background(if (ativa) CorCard else Color.Transparent)
            .border(1.dp, if (ativa) CorDestaque else CorBorda, RoundedCornerShape(20.dp))
            .clickable { aoClicar() }
            .padding(horizontal = 18.dp, vertical = 8.dp)
    ) {
        Text(
            text = texto,
            color = if (ativa) CorDestaque else CorTextoFraco,
            fontSize = 13.sp,
            fontWeight = if (ativa) FontWeight.Bold else FontWeight.Normal
        )
    }
}

// ---- Capa de filme/série (10:15) ----
@Composable
fun CapaItem(item: ItemGrade, aoClicar: () -> Unit) {
    // The whole column, poster plus title, is passed to focoTv with the click action, so it acts
    // as one target.
    Column(modifier = Modifier.focoTv(10.dp) { aoClicar() }) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(10f / 15f)
                .clip(RoundedCornerShape(10.dp))
                .background(CorCard)
                .border(1.dp, CorBorda, RoundedCornerShape(10.dp)),
            contentAlignment = Alignment.Center
        ) {
            // Null, empty or whitespace-only capa shows the name as text instead of loading an
            // image.
            if (!item.capa.isNullOrBlank()) {
                AsyncImage(
                    model = item.capa,
                    contentDescription = item.nome,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxSize()
                )
            } else {
                Text(item.nome, color = CorTextoFraco, fontSize = 11.sp,
                    modifier = Modifier.padding(8.dp), maxLines = 2, overflow = TextOverflow.Ellipsis)
            }
            // Selo de nota no canto
            if (item.nota > 0f) {
                // The badge appears only for nota above zero, so 0 or negative ratings show
                // nothing.
                Box(
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(6.dp)
                        .clip(RoundedCornerShape(6.dp))
                        .background(Color.Black.copy(alpha = 0.7f))
                        .padding(horizontal = 6.dp, vertical = 3.dp)
                ) {
                    // Rounds to one decimal using the default locale, so 6.47 shows as "6.5", or
                    // "6,5" where the locale uses a comma.
                    Text(String.format("%.1f", item.nota), color = CorEstrela,
                        fontSize = 10.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
        Spacer(Modifier.height(6.dp))
        // The caption under the poster is cut to one line, while the fallback name inside the
        // poster may take two.
        Text(item.nome, color = CorTexto, fontSize = 11.sp,
            maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}
