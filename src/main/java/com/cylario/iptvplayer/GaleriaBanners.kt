/*
 * Shows banner images in full-screen dialogs and wraps the state holders that track a banner
 * choice. GaleriaBanners opens a dialog that ignores the platform's default width and hands the
 * app list and both callbacks to ConteudoGaleriaBanners. VisualizadorBanner shows one banner over
 * black with a round close button. The private helpers read or write three MutableState holders
 * supplied by the caller, so every write lands in shared Compose state and recomposes whatever
 * reads it.
 */
package com.cylario.iptvplayer

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

/**
 * Returns the holder's current value; reading .value during composition subscribes that scope to
 * later writes.
 */
private fun lerEstimuladoBusca(estimuladoBusca: MutableState<Boolean>): Boolean {
    return estimuladoBusca.value
}

private fun definirEstimuladoBusca(estimuladoBusca: MutableState<Boolean>, value: Boolean) {
    estimuladoBusca.value = value
}

private fun lerAceito(accepted: MutableState<Boolean>): Boolean {
    return accepted.value
}

private fun definirAceito(accepted: MutableState<Boolean>, value: Boolean) {
    accepted.value = value
}

/**
 * Null means no banner is set to manage the option, and limparBannerQueGerencia is the helper that
 * writes it.
 */
private fun lerBannerQueGerencia(bannerQueGerencia: MutableState<BannerApp?>): BannerApp? {
    return bannerQueGerencia.value
}

private fun definirBannerQueGerencia(bannerQueGerencia: MutableState<BannerApp?>, value: BannerApp?) {
    bannerQueGerencia.value = value
}

/**
 * Galeria flutuante de banners. Escolher um define em qual banner esta opção é gerenciada.
 */
@Composable
internal fun GaleriaBanners(
    apps: List<BannerApp>,
    aoEscolher: (BannerApp) -> Unit,
    aoFechar: () -> Unit
) {
    // With usePlatformDefaultWidth false the content can span the whole screen width; a back press
    // or an outside tap calls aoFechar.
    Dialog(onDismissRequest = aoFechar, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        ConteudoGaleriaBanners(apps, aoEscolher, aoFechar)
    }
}

/**
 * Each of these five helpers invokes the lambda it is given with no arguments and adds no logic of
 * its own.
 */
private fun assinarAgora(aoAssinarAgora: () -> Unit) {
    aoAssinarAgora.invoke()
}

private fun testarGratis(aoTestarGratis: () -> Unit) {
    aoTestarGratis.invoke()
}

private fun abrirTestei(aoAbrirTestei: () -> Unit) {
    aoAbrirTestei.invoke()
}

private fun jaTenhoAssinatura(aoJaTenhoAssinatura: () -> Unit) {
    aoJaTenhoAssinatura.invoke()
}

private fun abrirPreferenciasPagamento(aoPreferenciasPagamento: () -> Unit) {
    aoPreferenciasPagamento.invoke()
}

/**
 * Raises estimuladoBusca to true; desativarEstimuladoBusca is the matching reset to false.
 */
private fun ativarEstimuladoBusca(estimuladoBusca: MutableState<Boolean>) {
    definirEstimuladoBusca(estimuladoBusca, true)
}

/**
 * aceitarBanner and aceitarApp make the same single write, setting accepted to true; their second
 * argument is not read.
 */
private fun aceitarBanner(accepted: MutableState<Boolean>, banner: BannerApp) {
    definirAceito(accepted, true)
}

private fun aceitarApp(accepted: MutableState<Boolean>, app: BannerApp) {
    definirAceito(accepted, true)
}

private fun desativarEstimuladoBusca(estimuladoBusca: MutableState<Boolean>) {
    definirEstimuladoBusca(estimuladoBusca, false)
}

/**
 * The chosen app goes to definirBannerQueGerencia before accepted is reset to false, so both writes
 * happen on every pick.
 */
private fun escolherBannerQueGerencia(bannerQueGerencia: MutableState<BannerApp?>, accepted: MutableState<Boolean>, app: BannerApp) {
    definirBannerQueGerencia(bannerQueGerencia, app)
    definirAceito(accepted, false)
}

/**
 * Performs the same write as the second step of escolherBannerQueGerencia but leaves
 * bannerQueGerencia as it was.
 */
private fun recusarAceite(accepted: MutableState<Boolean>) {
    definirAceito(accepted, false)
}

/**
 * Passes null instead of an app to definirBannerQueGerencia and leaves accepted untouched.
 */
private fun limparBannerQueGerencia(bannerQueGerencia: MutableState<BannerApp?>) {
    definirBannerQueGerencia(bannerQueGerencia, null)
}

/**
 * Banner escolhido na galeria, em tela cheia; o X ou o voltar fecham.
 */
@Composable
internal fun VisualizadorBanner(banner: BannerApp, aoFechar: () -> Unit) {
    Dialog(onDismissRequest = aoFechar, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        // The black fill shows wherever ContentScale.Fit leaves space, which happens when the
        // image's aspect ratio differs from the screen's; Fit scales the whole image without
        // cropping.
        Box(Modifier.fillMaxSize().background(Color.Black)) {
            ImagemBannerCache(banner.url, banner.titulo, Modifier.fillMaxSize(), ContentScale.Fit)
            // The button is declared after the image, so the Box draws it on top.
            // RoundedCornerShape(50) turns the 36 dp square into a circle with a 10%-alpha white
            // fill, and tapping it calls the same aoFechar as dismissing the dialog.
            Box(
                Modifier.align(Alignment.TopEnd).padding(16.dp).size(36.dp).clip(RoundedCornerShape(50))
                    .background(Color.White.copy(0.1f)).clickable { aoFechar() },
                contentAlignment = Alignment.Center
            ) { Icon(Icons.Filled.Close, "Fechar", Modifier.size(20.dp), tint = Color.White) }
        }
    }
}
