package com.cylario.iptvplayer

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Segundos da contagem antes do próximo episódio da fila. */
private const val SEGUNDOS_PROXIMO = 5

/** Player em tela cheia do pedido; séries seguem a fila de [FilaReproducao]. */
@Composable
fun PlayerScreen(pedido: PedidoReproducao, onVoltar: () -> Unit) {
    val context = LocalContext.current
    val favoritos = remember { FavoritesManager(context.applicationContext) }
    // Not tied to the composition: LiberarReproducao cancels it a little after leaving, so the
    // last save can finish.
    val escopoSalvar = remember { CoroutineScope(SupervisorJob() + Dispatchers.Main) }
    val aoVivo = pedido.tipo == TipoConteudo.LIVE

    val pedidoAtual = remember { mutableStateOf(pedido) }
    val carregando = remember { mutableStateOf(true) }
    val erro = remember { mutableStateOf<String?>(null) }
    val tentativa = remember { mutableIntStateOf(0) }
    val tocando = remember { mutableStateOf(false) }
    val mostrarProximo = remember { mutableStateOf(false) }
    val segundosProximo = remember { mutableIntStateOf(0) }

    val urls = remember(pedidoAtual.value) { urlsDoPedido(AppSession.repository, pedidoAtual.value) }
    val player = remember { ExoPlayer.Builder(context).build() }
    // Built once: only the number of urls matters to it, and every episode of a queue has one.
    val ouvinte = remember {
        OuvinteReproducao(
            player, aoVivo, urls, pedidoAtual, carregando, erro, tentativa, tocando,
            escopoSalvar, favoritos, mostrarProximo, segundosProximo
        )
    }
    DisposableEffect(player) {
        player.addListener(ouvinte)
        LiberarReproducao(player, ouvinte, escopoSalvar, aoVivo, pedidoAtual, favoritos)
    }
    DisposableEffect(Unit) { LimparFila() }
    DisposableEffect(Unit) { RestaurarOrientacao(context as? Activity) }

    val donoDoCiclo = LocalLifecycleOwner.current
    DisposableEffect(donoDoCiclo) {
        val observador = LifecycleEventObserver { _, evento ->
            when (evento) {
                Lifecycle.Event.ON_PAUSE -> player.pause()
                Lifecycle.Event.ON_RESUME -> player.play()
                else -> {}
            }
        }
        donoDoCiclo.lifecycle.addObserver(observador)
        ObserverDisposable(donoDoCiclo, observador)
    }

    // A new URL (next one after an error, or the next episode) replaces the media item.
    LaunchedEffect(urls, tentativa.intValue) {
        val url = urls.getOrNull(tentativa.intValue) ?: return@LaunchedEffect
        player.setMediaItem(MediaItem.fromUri(url), pedidoAtual.value.posicaoInicialMs)
        player.prepare()
        player.playWhenReady = true
    }

    Box(Modifier.fillMaxSize().background(Color.Black)) {
        AndroidView(
            factory = { ctx -> PlayerView(ctx).apply { this.player = player } },
            update = { it.keepScreenOn = tocando.value },
            modifier = Modifier.fillMaxSize()
        )
        if (carregando.value) {
            CircularProgressIndicator(Modifier.align(Alignment.Center), color = CorDestaque)
        }
        erro.value?.let { texto ->
            Text(
                texto,
                color = CorErro,
                modifier = Modifier.align(Alignment.Center).padding(24.dp)
            )
        }
        if (mostrarProximo.value) {
            Text(
                "Próximo episódio em ${segundosProximo.intValue}s",
                color = CorTexto,
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(24.dp)
                    .background(Color.Black.copy(alpha = 0.7f), RoundedCornerShape(8.dp))
                    .padding(12.dp)
            )
        }
        IconButton(onClick = onVoltar, modifier = Modifier.align(Alignment.TopStart).padding(8.dp)) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Voltar", tint = Color.White)
        }
    }
}

/** URLs do pedido, na ordem em que são tentadas: ao vivo, .m3u8 e depois .ts. */
internal fun urlsDoPedido(repo: IptvRepository?, pedido: PedidoReproducao): List<String> {
    if (repo == null) return emptyList()
    return when (pedido.tipo) {
        TipoConteudo.LIVE -> listOf(repo.buildLiveUrl(pedido.streamId), repo.buildLiveUrl(pedido.streamId, useTs = true))
        TipoConteudo.FILME -> listOf(repo.buildMovieUrl(pedido.streamId, pedido.extensao))
        TipoConteudo.SERIE -> listOf(repo.buildEpisodeUrl(pedido.episodioId ?: pedido.id, pedido.extensao))
    }
}

/**
 * Grava a posição do pedido atual em "continuar assistindo". [forcarConcluido] grava a posição
 * como a duração inteira (fim do episódio). As regras (ao vivo, menos de 15 s, 92%) ficam em
 * [FavoritesManager.salvarProgresso].
 */
internal fun salvarProgressoAtual(
    player: ExoPlayer,
    aoVivo: Boolean,
    escopoSalvar: CoroutineScope,
    pedidoAtual: MutableState<PedidoReproducao>,
    favoritos: FavoritesManager,
    forcarConcluido: Boolean
) {
    if (aoVivo) return
    // Read here, on the main thread, while the player still holds them.
    val duracao = player.duration
    val posicao = if (forcarConcluido) duracao else player.currentPosition
    val p = pedidoAtual.value
    val item = ItemEmAndamento(
        id = p.id,
        tipo = p.tipo,
        nome = p.titulo,
        capa = p.capa,
        extensao = p.extensao,
        posicaoMs = posicao,
        duracaoMs = duracao,
        serieId = p.serieId,
        temporada = p.temporada,
        episodio = p.episodio
    )
    escopoSalvar.launch { favoritos.salvarProgresso(item) }
}

/**
 * Fim de um episódio com outro na fila: grava-o como concluído, conta [SEGUNDOS_PROXIMO] segundos
 * e passa ao próximo pedido da fila, da primeira URL.
 */
internal fun irParaProximo(
    player: ExoPlayer,
    aoVivo: Boolean,
    escopoSalvar: CoroutineScope,
    pedidoAtual: MutableState<PedidoReproducao>,
    favoritos: FavoritesManager,
    mostrarProximo: MutableState<Boolean>,
    segundosProximo: MutableIntState,
    tentativa: MutableIntState
) {
    salvarProgressoAtual(player, aoVivo, escopoSalvar, pedidoAtual, favoritos, forcarConcluido = true)
    mostrarProximo.value = true
    escopoSalvar.launch {
        for (s in SEGUNDOS_PROXIMO downTo 1) {
            segundosProximo.intValue = s
            delay(1000)
        }
        mostrarProximo.value = false
        val proximo = FilaReproducao.proximo() ?: return@launch
        tentativa.intValue = 0
        pedidoAtual.value = proximo
    }
}

/** Mensagem em português para o erro que encerrou a última URL. */
internal fun traduzirErroPlayer(error: PlaybackException): String = when (error.errorCode) {
    PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED,
    PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT ->
        "Não foi possível conectar ao servidor."
    PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS,
    PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND ->
        "Conteúdo indisponível no servidor."
    PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED,
    PlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED,
    PlaybackException.ERROR_CODE_DECODING_FORMAT_UNSUPPORTED ->
        "Formato de vídeo não suportado."
    else -> "Não foi possível reproduzir este conteúdo (${error.errorCodeName})."
}
