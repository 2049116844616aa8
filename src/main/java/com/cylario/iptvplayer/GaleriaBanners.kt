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

private fun modelo2HomeLambda1(estimuladoBusca: MutableState<Boolean>): Boolean {
    return estimuladoBusca.value
}

private fun modelo2HomeLambda2(estimuladoBusca: MutableState<Boolean>, value: Boolean) {
    estimuladoBusca.value = value
}

private fun modelo2HomeLambda4(accepted: MutableState<Boolean>): Boolean {
    return accepted.value
}

private fun modelo2HomeLambda5(accepted: MutableState<Boolean>, value: Boolean) {
    accepted.value = value
}

private fun modelo2HomeLambda7(bannerQueGerencia: MutableState<BannerApp?>): BannerApp? {
    return bannerQueGerencia.value
}

private fun modelo2HomeLambda8(bannerQueGerencia: MutableState<BannerApp?>, value: BannerApp?) {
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
    // usePlatformDefaultWidth = false drops the platform's default dialog width, so the gallery
    // content sets its own width.
    Dialog(onDismissRequest = aoFechar, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        galeriaBannersLambda63(apps, aoEscolher, aoFechar)
    }
}

private fun modelo2HomeLambda41Lambda29Lambda20Lambda19(aoAssinarAgora: () -> Unit) {
    aoAssinarAgora.invoke()
}

private fun modelo2HomeLambda41Lambda29Lambda22Lambda21(aoTestarGratis: () -> Unit) {
    aoTestarGratis.invoke()
}

private fun modelo2HomeLambda41Lambda29Lambda24Lambda23(aoAbrirTestei: () -> Unit) {
    aoAbrirTestei.invoke()
}

private fun modelo2HomeLambda41Lambda29Lambda26Lambda25(aoJaTenhoAssinatura: () -> Unit) {
    aoJaTenhoAssinatura.invoke()
}

private fun modelo2HomeLambda41Lambda29Lambda28Lambda27(aoPreferenciasPagamento: () -> Unit) {
    aoPreferenciasPagamento.invoke()
}

/**
 * Raises estimuladoBusca to true; modelo2HomeLambda43Lambda42 is the matching reset to false.
 */
private fun modelo2HomeLambda41Lambda40Lambda34Lambda33Lambda32Lambda31(estimuladoBusca: MutableState<Boolean>) {
    modelo2HomeLambda2(estimuladoBusca, true)
}

/**
 * Sets accepted to true for any banner passed in.
 */
private fun modelo2HomeLambda41Lambda40Lambda39Lambda36Lambda35(accepted: MutableState<Boolean>, it: BannerApp) {
    modelo2HomeLambda5(accepted, true)
}

private fun modelo2HomeLambda41Lambda40Lambda39Lambda38Lambda37(accepted: MutableState<Boolean>, app: BannerApp) {
    modelo2HomeLambda5(accepted, true)
}

private fun modelo2HomeLambda43Lambda42(estimuladoBusca: MutableState<Boolean>) {
    modelo2HomeLambda2(estimuladoBusca, false)
}

/**
 * The chosen app goes to modelo2HomeLambda8 before accepted is reset to false, so both writes
 * happen on every pick.
 */
private fun modelo2HomeLambda45Lambda44(bannerQueGerencia: MutableState<BannerApp?>, accepted: MutableState<Boolean>, app: BannerApp) {
    modelo2HomeLambda8(bannerQueGerencia, app)
    modelo2HomeLambda5(accepted, false)
}

/**
 * Only accepted is reset here; bannerQueGerencia keeps whatever value it already had.
 */
private fun modelo2HomeLambda47Lambda46(accepted: MutableState<Boolean>) {
    modelo2HomeLambda5(accepted, false)
}

/**
 * Passes null instead of an app to modelo2HomeLambda8 and leaves accepted untouched.
 */
private fun modelo2HomeLambda50Lambda49Lambda48(bannerQueGerencia: MutableState<BannerApp?>) {
    modelo2HomeLambda8(bannerQueGerencia, null)
}

/**
 * Banner escolhido na galeria, em tela cheia; o X ou o voltar fecham.
 */
@Composable
internal fun VisualizadorBanner(banner: BannerApp, aoFechar: () -> Unit) {
    Dialog(onDismissRequest = aoFechar, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Box(Modifier.fillMaxSize().background(Color.Black)) {
            ImagemBannerCache(banner.url, banner.titulo, Modifier.fillMaxSize(), ContentScale.Fit)
            Box(
                Modifier.align(Alignment.TopEnd).padding(16.dp).size(36.dp).clip(RoundedCornerShape(50))
                    .background(Color.White.copy(0.1f)).clickable { aoFechar() },
                contentAlignment = Alignment.Center
            ) { Icon(Icons.Filled.Close, "Fechar", Modifier.size(20.dp), tint = Color.White) }
        }
    }
}
