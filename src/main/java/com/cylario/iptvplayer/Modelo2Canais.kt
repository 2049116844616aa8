/*
 * Shows a three-pane live-channel browser: categories on the left, the channels of the chosen
 * category or of the stored live favourites in the middle, and a preview with its programme guide
 * on the right. Categories, items, favourites and the parental-password request come from
 * HomeViewModel state. The chosen preview channel and the favourites filter are held as local
 * Compose state. Tapping a row only sets the preview channel, which drives PreviewCanal (an
 * ExoPlayer playing the live URL) and EpgDoCanal (guide fetched from AppSession.repository). The
 * play pill and a tap on the preview both build a PedidoReproducao with pedidoCanal and pass it to
 * onPedido.
 */
package com.cylario.iptvplayer

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.StarBorder
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

// =====================================================================
// Modelo 2 — tela "CANAIS" (com preview).
//  - Coluna à esquerda: botão ◀ "Canais" (volta) + categorias.
//  - Lista de canais com LOGO + nome; favoritar (☆) e assistir (▶).
//  - Painel direito: preview do canal (player) + título (tap → tela cheia).
// =====================================================================
@Composable
fun Modelo2Canais(
    onVoltar: () -> Unit,
    onPedido: (PedidoReproducao) -> Unit,
    viewModel: HomeViewModel = viewModel()
) {
    // Collecting with the lifecycle stops updates while the screen is not at least started; the
    // Unit key makes the tab selection run once, on first composition.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    LaunchedEffect(Unit) { viewModel.selecionarAba(Aba.CANAIS) }

    val context = LocalContext.current
    // The manager is remembered so it is built once per screen instance, and it takes the
    // application context so it does not keep the activity alive.
    val gerenciador = remember { FavoritesManager(context.applicationContext) }
    val scope = rememberCoroutineScope()

    // Canal em preview no painel direito.
    var canalPreview by remember { mutableStateOf<ItemGrade?>(null) }
    // Filtro: mostrar só favoritos.
    var soFavoritos by remember { mutableStateOf(false) }
    // This filtered list serves two jobs: it is the source list in favourites mode and the lookup
    // that decides whether each row's star is filled.
    val favoritosCanais = state.favoritos.filter { it.tipo == TipoConteudo.LIVE }
    // In favourites mode the list comes from stored favourites mapped to ItemGrade, not from the
    // selected category's loaded items.
    // A channel's id is its stream number, which the preview, the EPG and the player need.
    val canaisIniciais = if (soFavoritos) {
        // A non-numeric id gives stream number 0; for example "1502" maps to 1502, while "abc"
        // maps to 0.
        favoritosCanais.map { ItemGrade(it.id, it.tipo, it.nome, it.capa, it.extensao, it.id.toIntOrNull() ?: 0) }
    } else state.itens

    // Width split: categories take a fixed 230dp, the channel list 320dp, and the preview pane
    // gets whatever remains through weight(1f).
    Row(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(Color(0xFF0A0E1A), CorFundo)))
            .systemBarsPadding(),
        verticalAlignment = Alignment.Top
    ) {
        // ---- Coluna de categorias ----
        Column(
            modifier = Modifier
                .width(230.dp)
                .fillMaxHeight()
                .background(Color(0xFF0B0F1A))
                .padding(vertical = 12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Botão voltar + título.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onVoltar() }
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Voltar",
                    modifier = Modifier.size(20.dp), tint = CorTexto)
                Spacer(Modifier.width(10.dp))
                Text("Canais", color = CorTexto, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.height(8.dp))

            // The spinner sits above the category list rather than replacing it, so categories
            // already loaded stay visible while more arrive.
            if (state.carregandoCategorias) {
                Box(Modifier.fillMaxWidth().padding(20.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(Modifier.size(20.dp), color = CorDestaque, strokeWidth = 2.dp)
                }
            }

            // The favourites pill is a separate first item, so it is always the top entry whatever
            // categories load.
            androidx.compose.foundation.lazy.LazyColumn {
                // Favoritos (pill especial no topo)
                item {
                    // Choosing favourites only flips the local flag and does not ask the view
                    // model for anything, so the last category choice is kept and comes back when
                    // a category is tapped again.
                    Text(
                        text = "★ Favoritos",
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { soFavoritos = true }
                            .background(if (soFavoritos) CorDestaque.copy(alpha = 0.08f) else Color.Transparent)
                            .padding(horizontal = 16.dp, vertical = 11.dp),
                        color = if (soFavoritos) CorDestaque else CorTextoFraco,
                        fontSize = 13.sp,
                        fontWeight = if (soFavoritos) FontWeight.Bold else FontWeight.Normal
                    )
                }
                val categorias = state.categorias
                items(categorias, key = { it.categoryId ?: "todos" }) { cat ->
                    val i = categorias.indexOf(cat)
                    // A letter header is drawn when a category's uppercased first letter differs
                    // from the one before it; for "Esportes", "esportes 2", "Filmes" the headers
                    // are E (before the first) and F (before the third), and none before "esportes
                    // 2".
                    val letra = cat.categoryName?.firstOrNull()?.uppercaseChar()
                    val anterior = categorias.getOrNull(i - 1)?.categoryName?.firstOrNull()?.uppercaseChar()
                    // A name that is null or empty gives a null letter, so no header is drawn for
                    // it.
                    if (letra != null && letra != anterior) {
                        Text(text = letra.toString(),
                            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
                            color = CorTextoFraco, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                    }
                    // In favourites mode no category is highlighted, even the one the view model
                    // still has selected.
                    val selecionada = !soFavoritos && state.categoriaSelecionada == cat.categoryId
                    // Tapping a category leaves favourites mode first and then asks the view model
                    // to load that category's channels.
                    Text(
                        text = cat.categoryName ?: "",
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { soFavoritos = false; viewModel.selecionarCategoria(cat.categoryId) }
                            .background(if (selecionada) CorDestaque.copy(alpha = 0.08f) else Color.Transparent)
                            .padding(horizontal = 16.dp, vertical = 11.dp),
                        color = if (selecionada) CorDestaque else CorTexto,
                        fontSize = 13.sp,
                        fontWeight = if (selecionada) FontWeight.Bold else FontWeight.Medium,
                        maxLines = 1, overflow = TextOverflow.Ellipsis
                    )
                }
            }
        }

        // ---- Lista de canais ----
        Column(
            modifier = Modifier
                .width(320.dp)
                .fillMaxHeight()
                .padding(vertical = 12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // In favourites mode the list comes from stored favourites, not from a load, so the
            // item-loading spinner is hidden there.
            if (state.carregandoItens && !soFavoritos) {
                Box(Modifier.fillMaxWidth().padding(20.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(Modifier.size(22.dp), color = CorDestaque, strokeWidth = 2.dp)
                }
            }
            androidx.compose.foundation.lazy.LazyColumn(
                contentPadding = androidx.compose.foundation.layout.PaddingValues(horizontal = 10.dp)
            ) {
                // Rows are keyed by id, so the same channel keeps its slot when the list is
                // rebuilt.
                items(canaisIniciais, key = { it.id }) { item ->
                    val favorito = favoritosCanais.any { it.id == item.id }
                    // Highlighting compares ids, not object identity, so a favourite-mode copy of
                    // a channel still matches the preview chosen in a category view.
                    val selecionado = canalPreview?.id == item.id
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 2.dp)
                            .clip(RoundedCornerShape(10.dp))
                            .background(if (selecionado) CorDestaque.copy(alpha = 0.10f) else Color.Transparent)
                            .clickable { canalPreview = item }
                            .padding(horizontal = 10.dp, vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Janelinha do logo: se a URL existe usa; se não/erro,
                        // fica um fundo cinza escuro (sem imagem quebrada).
                        val capa = item.capa
                        androidx.compose.material3.Surface(
                            color = Color(0xFF24243A),
                            shape = RoundedCornerShape(8.dp),
                            modifier = Modifier.size(width = 60.dp, height = 34.dp)
                        ) {
                            // takeIf turns a blank URL into a null model, so no request is made
                            // and only the Surface colour shows.
                            coil.compose.AsyncImage(
                                model = capa?.takeIf { it.isNotBlank() },
                                contentDescription = item.nome,
                                contentScale = ContentScale.Fit,
                                modifier = Modifier.fillMaxSize().padding(3.dp)
                            )
                        }
                        Spacer(Modifier.width(8.dp))
                        // weight(1f) lets the name take the row's leftover width, keeping the star
                        // and play buttons at the right edge, and long names end in an ellipsis.
                        Text(item.nome, modifier = Modifier.weight(1f),
                            color = if (selecionado) Color(0xFF8C9EFF) else CorTexto,
                            fontSize = 12.sp, fontWeight = FontWeight.SemiBold,
                            maxLines = 1, overflow = TextOverflow.Ellipsis)
                        // The toggle runs in the screen's coroutine scope; the star drawn below
                        // follows favoritosCanais from view model state, not a local flag.
                        IconButton(onClick = {
                            scope.launch {
                                // The ItemFavorito is built from the row as type LIVE with the
                                // row's id, name, cover and extension.
                                if (favorito) gerenciador.alternarFavorito(ItemFavorito(item.id, TipoConteudo.LIVE, item.nome, item.capa, item.extensao))
                                else gerenciador.alternarFavorito(
                                    ItemFavorito(item.id, TipoConteudo.LIVE, item.nome, item.capa, item.extensao)
                                )
                            }
                        }, modifier = Modifier.size(32.dp)) {
                            // Filled gold star for a favourite, outlined dim star otherwise.
                            Icon(
                                if (favorito) Icons.Filled.Star else Icons.Outlined.StarBorder,
                                contentDescription = "Favoritar",
                                tint = if (favorito) Color(0xFFFFD54F) else CorTextoFraco,
                                modifier = Modifier.size(18.dp)
                            )
                        }
                        // Assistir
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(50))
                                .background(CorDestaque)
                                .clickable { onPedido(pedidoCanal(item)) }
                                .padding(horizontal = 9.dp, vertical = 5.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            // The whole round pill around this icon is clickable, and it sends the
                            // play request at once without changing the preview.
                            Icon(Icons.Filled.PlayArrow, contentDescription = "Assistir",
                                tint = Color.White, modifier = Modifier.size(14.dp))
                        }
                    }
                }
            }
        }

        // ---- Painel direito (preview) ----
        Box(
            modifier = Modifier.weight(1f).fillMaxHeight().padding(12.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // The delegated state is copied into a local val so the null check smart-casts it for
            // the branches below.
            val preview = canalPreview
            if (preview == null) {
                Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally) {
                    Icon(Icons.Filled.LiveTv, contentDescription = null,
                        modifier = Modifier.size(56.dp), tint = CorTextoFraco.copy(alpha = 0.4f))
                    Spacer(Modifier.height(12.dp))
                    Text("Selecione um canal", color = CorTextoFraco, fontSize = 13.sp)
                }
            } else {
                Column(Modifier.fillMaxSize()) {
                    // Tapping the preview sends the same request as the row's play pill.
                    PreviewCanal(canal = preview, aoExpandir = { onPedido(pedidoCanal(preview)) })
                    Spacer(Modifier.height(14.dp))
                    Text(preview.nome, color = CorTexto, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(12.dp))
                    // The guide is keyed on the stream number, so choosing another channel loads
                    // its own listings.
                    EpgDoCanal(preview.numeroStream)
                }
            }
        }
    }

    // Senha parental ao tocar (reprodução do fluxo).
    if (state.pedindoSenha != null) {
        // The dialog shows for as long as state.pedindoSenha is non-null; confirming hands the
        // typed password to the view model with an empty callback, and cancelling goes to
        // cancelarSenhaParental.
        DialogoSenhaParental(
            onConfirmar = { senha -> viewModel.conferirSenhaParental(senha) {} },
            onCancelar = { viewModel.cancelarSenhaParental() }
        )
    }
}

/** Preview real do canal no painel: player do ExoPlayer exibindo a URL do stream. */
@Composable
private fun PreviewCanal(canal: ItemGrade, aoExpandir: () -> Unit) {
    val context = LocalContext.current
    // The repository is nullable here; with no repository the preview never loads a stream.
    val repo = AppSession.repository
    val player = remember {
        // The player is built once per PreviewCanal composition and reused across channel changes;
        // only its media item is swapped.
        ExoPlayer.Builder(context).build().apply { playWhenReady = true }
    }
    // (Re)inicia o stream do canal sempre que o preview muda.
    LaunchedEffect(canal.id) {
        // When there is no repository or no URL, the effect returns without touching the player.
        val url = repo?.buildLiveUrl(canal.numeroStream, false) ?: return@LaunchedEffect
        // Stopping and clearing before the new item stops the previous channel's playback and
        // drops its queued media, so only the new channel plays.
        player.stop()
        player.clearMediaItems()
        player.setMediaItem(MediaItem.fromUri(url))
        player.prepare()
        player.playWhenReady = true
    }
    // The player is released only when the whole preview leaves the composition, for example when
    // this screen closes, not on each channel change.
    DisposableEffect(Unit) { onDispose { player.release() } }

    // A fixed 16:9 black frame keeps the pane's height steady while the stream loads or when its
    // own aspect differs.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(16f / 9f)
            .clip(RoundedCornerShape(14.dp))
            .background(Color.Black)
            .clickable { aoExpandir() },
        contentAlignment = Alignment.TopStart
    ) {
        // The factory builds the PlayerView once; update runs on recomposition and attaches the
        // remembered player to it.
        AndroidView(
            factory = { ctx ->
                PlayerView(ctx).apply {
                    // No on-screen playback controls are shown; full-screen playback is reached
                    // through the box's click handler.
                    useController = false
                    // FIT scales the video to fit inside the 16:9 frame without cropping.
                    resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                }
            },
            update = { it.player = player },
            modifier = Modifier.fillMaxSize()
        )
        // Selo de tela cheia (sugere que o toque leva ao fullscreen).
        Box(
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(10.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(Color.Black.copy(alpha = 0.5f))
                .padding(6.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // The badge has no click handler of its own; it only marks the frame as tappable.
            Icon(Icons.Filled.Fullscreen, contentDescription = "Tela cheia",
                modifier = Modifier.size(20.dp), tint = Color.White)
        }
    }
}

/** Programa atual + próximos do canal (EPG). */
@Composable
private fun EpgDoCanal(streamId: Int) {
    val repo = AppSession.repository
    // Keying remember on streamId resets the list to empty when the channel changes, so the
    // previous channel's schedule is not shown while the new one loads.
    var programas by remember(streamId) { mutableStateOf<List<Triple<String, String, Boolean>>>(emptyList()) }
    LaunchedEffect(streamId) {
        if (repo == null) return@LaunchedEffect
        // A failed fetch is turned into null by getOrNull and leaves the list empty.
        val epg = repo.getEpg(streamId).getOrNull() ?: return@LaunchedEffect
        // Listing timestamps are compared in seconds, so the current time is divided down from
        // milliseconds.
        val agora = System.currentTimeMillis() / 1000
        // Listings are sorted by start time, with a missing or unparseable start treated as 0 and
        // sorted first, and only the first six after sorting are kept, which can include
        // programmes that have already ended.
        programas = (epg.listings ?: emptyList())
            .sortedBy { it.startTimestamp?.toLongOrNull() ?: 0L }
            .take(6)
            .map { ev ->
                val inicio = ev.startTimestamp?.toLongOrNull() ?: 0L
                val fim = ev.stopTimestamp?.toLongOrNull() ?: 0L
                // The interval is half-open: with start 1000 and stop 4600, now 2000 is current
                // and now 4600 is not; a missing stop becomes 0, so that listing is never current.
                val atual = inicio <= agora && agora < fim
                Triple(formatarHora(inicio), decodificarEpg(ev.title), atual)
            }
    }
    // An empty list covers loading, fetch failure, no repository and no listings alike, and the
    // early return skips the header and rows.
    if (programas.isEmpty()) {
        Text("Programação indisponível", color = CorTextoFraco, fontSize = 12.sp)
        return
    }
    Text("Programação", color = CorTexto, fontSize = 13.sp, fontWeight = FontWeight.Bold)
    Spacer(Modifier.height(8.dp))
    Column {
        // Each Triple unpacks as formatted start time, decoded title and the is-current flag.
        for ((hora, titulo, atual) in programas) {
            Row(modifier = Modifier.fillMaxWidth().padding(vertical = 5.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(hora, modifier = Modifier.width(56.dp),
                    color = if (atual) CorDestaque else CorTextoFraco, fontSize = 12.sp,
                    fontWeight = FontWeight.Bold)
                Spacer(Modifier.width(10.dp))
                Text(titulo, color = if (atual) CorTexto else CorTextoFraco, fontSize = 12.sp,
                    fontWeight = if (atual) FontWeight.SemiBold else FontWeight.Normal,
                    maxLines = 1, overflow = TextOverflow.Ellipsis)
                // Only the current programme gets the accent colours and the AGORA badge.
                if (atual) {
                    Spacer(Modifier.width(8.dp))
                    Box(Modifier.clip(RoundedCornerShape(4.dp)).background(CorDestaque)
                        .padding(horizontal = 6.dp, vertical = 1.dp)) {
                        Text("AGORA", color = Color.White, fontSize = 8.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}

/** Algumas EPGs vêm em Base64; decodifica quando possível. */
private fun decodificarEpg(valor: String?): String {
    // Null, empty or whitespace-only titles become an empty string.
    if (valor.isNullOrBlank()) return ""
    return try {
        // Text that is not valid Base64 makes decode throw, and the catch hands back the original
        // text unchanged.
        val bytes = android.util.Base64.decode(valor, android.util.Base64.DEFAULT)
        // The decoded bytes are read with the platform default charset; a blank result falls back
        // to the original value.
        String(bytes).ifBlank { valor }
    } catch (_: Exception) { valor }
}

/**
 * Formats a Unix time in seconds as hours and minutes.
 */
private fun formatarHora(unix: Long): String {
    // A zero or negative time, which is what missing timestamps become upstream, shows as "--:--".
    if (unix <= 0) return "--:--"
    // Seconds are multiplied by 1000 because Date takes milliseconds; the clock uses the device's
    // default time zone with a Brazilian Portuguese locale.
    return SimpleDateFormat("HH:mm", Locale("pt","BR")).format(Date(unix * 1000))
}

/** Pedido de reprodução de um canal ao vivo. */
internal fun pedidoCanal(item: ItemGrade) = PedidoReproducao(
    id = item.id,
    tipo = TipoConteudo.LIVE,
    titulo = item.nome,
    capa = item.capa,
    streamId = item.numeroStream
)
