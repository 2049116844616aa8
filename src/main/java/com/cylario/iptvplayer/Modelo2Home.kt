/*
 * Draws the app's home screen as a single Compose tree and hands every navigation action up to the
 * caller through the `on...` callbacks. The screen keeps only three pieces of its own state:
 * whether the account popup is open, whether the banner gallery is open, and which banner is being
 * viewed. The banner list is read once from `ConfigRemota` and split by `tipo` into a movie list
 * and a series list, each feeding its own carousel. The expiry date is fetched in the background,
 * and a clock ticks on its own; both simply recompose the text they feed.
 */
package com.cylario.iptvplayer

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PowerSettingsNew
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import kotlinx.coroutines.delay

// Home screen: top bar with logo, clock and icon buttons, the category blocks,
// the banner carousels, the expiry date and the popups.
@Composable
fun Modelo2Home(
    nomeApp: String,
    logoUrl: String,
    videoUrl: String,
    onAoVivo: () -> Unit,
    onFilmes: () -> Unit,
    onSeries: () -> Unit,
    onFavoritos: () -> Unit,
    onConfiguracoes: () -> Unit,
    onPerfil: () -> Unit,
    onRecarregar: () -> Unit,
    onTrocarModelo: () -> Unit,
    onSair: () -> Unit
) {
    // Set only by the "Minha Conta" block and cleared by the popup's dismiss callback, so that
    // block opens a local popup instead of calling up to the caller.
    var popupConta by remember { mutableStateOf(false) }
    // Either carousel sets this; the gallery clears it both when a banner is picked and when it is
    // closed.
    var galeriaAberta by remember { mutableStateOf(false) }
    // A non-null value shows the viewer for that banner, and closing the viewer resets it to null.
    var bannerAberto by remember { mutableStateOf<BannerApp?>(null) }
    // With no key, the list is read on the first composition and reused on every recomposition
    // after that.
    val banners = remember { ConfigRemota.banners }
    // Keyed on the `banners` instance, so the filtering runs again only if that reference changes.
    // The match on `tipo` is exact, so a banner of any other type appears in neither carousel but
    // still appears in the gallery, which receives the full list.
    val bannersFilmes = remember(banners) { banners.filter { it.tipo == "filmes" } }
    val bannersSeries = remember(banners) { banners.filter { it.tipo == "series" } }
    // Loaded once; stays empty when there is no session or the request fails
    val vencimento by produceState("") {
        AppSession.repository?.getAccountInfo()?.onSuccess { value = formatarVenc(it.expDate) }
    }

    // `background` comes before `systemBarsPadding`, so the gradient fills the area behind the
    // system bars while the content is inset from them.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(Color(0xFF0A0E1A), Color(0xFF0D1220), Color(0xFF090C16))))
            .systemBarsPadding()
            .padding(horizontal = 18.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A blank or whitespace-only URL falls back to the bundled drawable. Both branches use
            // the same size and clip, so the title does not shift.
            if (logoUrl.isNotBlank()) {
                AsyncImage(
                    model = logoUrl,
                    contentDescription = "Logo",
                    modifier = Modifier.size(38.dp).clip(RoundedCornerShape(10.dp)),
                    contentScale = ContentScale.Fit
                )
            } else {
                Image(
                    painter = painterResource(id = R.drawable.logo),
                    contentDescription = "Logo",
                    modifier = Modifier.size(38.dp).clip(RoundedCornerShape(10.dp)),
                    contentScale = ContentScale.Fit
                )
            }
            Spacer(Modifier.width(10.dp))
            Text(text = nomeApp, color = CorTexto, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold)
            // This weighted spacer takes all the leftover width in the row, pushing the clock and
            // the icons to the right edge.
            Spacer(Modifier.weight(1f))
            // Clock refreshed every 30 seconds
            val agora by produceState(horaEData()) {
                // The first value is computed synchronously, so the clock shows on the first
                // frame. The loop stops when the coroutine is cancelled as the screen leaves
                // composition, and the shown time can lag the real time by up to 30 seconds.
                while (true) { value = horaEData(); delay(30000) }
            }
            Column(horizontalAlignment = Alignment.End) {
                Text(text = agora.first, color = CorTexto, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                Text(text = agora.second, color = CorTextoFraco, fontSize = 10.sp)
            }
            Spacer(Modifier.width(16.dp))
            IconeTopo(Icons.Filled.Refresh, aoClicar = onRecarregar)
            IconeTopo(Icons.Filled.SwapHoriz, aoClicar = onTrocarModelo)
            IconeTopo(Icons.Filled.Settings, aoClicar = onConfiguracoes)
            IconeTopo(Icons.Filled.Person, aoClicar = onPerfil)
            IconeTopo(Icons.Filled.PowerSettingsNew, aoClicar = onSair)
        }

        Spacer(Modifier.height(14.dp))

        val d1 = CorDestaque; val d2 = CorDestaque2
        // `weight(1f)` in the outer column gives this row all the height left after the top bar,
        // the spacers and the expiry line.
        Row(
            modifier = Modifier.fillMaxWidth().weight(1f),
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Category blocks
            Row(
                modifier = Modifier.weight(1.3f).fillMaxHeight(),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // The live TV block fills its full column height, while each of the next two
                // columns splits its height between two blocks.
                BlocoGrande("TV ao Vivo", Icons.Filled.LiveTv, listOf(d1.copy(alpha = 0.85f), d2.copy(alpha = 0.85f)), modifier = Modifier.weight(1f).fillMaxHeight(), aoClicar = onAoVivo)
                Column(
                    modifier = Modifier.weight(1f).fillMaxHeight(),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    BlocoSoNome("Filmes", listOf(d2.copy(alpha = 0.85f), d1.copy(alpha = 0.85f)), modifier = Modifier.fillMaxWidth().weight(1f), aoClicar = onFilmes)
                    BlocoSoNome("S\u00e9ries", listOf(d1.copy(alpha = 0.75f), d2.copy(alpha = 0.75f)), modifier = Modifier.fillMaxWidth().weight(1f), aoClicar = onSeries)
                }
                Column(
                    modifier = Modifier.weight(1f).fillMaxHeight(),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    BlocoSoNomeIcone("Favoritos", Icons.Filled.Star, listOf(d2.copy(alpha = 0.7f), d1.copy(alpha = 0.7f)), modifier = Modifier.fillMaxWidth().weight(1f), aoClicar = onFavoritos)
                    BlocoSoNomeIcone("Minha Conta", Icons.Filled.Person, listOf(d1.copy(alpha = 0.6f), d2.copy(alpha = 0.6f)), modifier = Modifier.fillMaxWidth().weight(1f), aoClicar = { popupConta = true })
                }
            }
            // Banner carousels, only when there are banners
            if (bannersFilmes.isNotEmpty() || bannersSeries.isNotEmpty()) {
                // The weights are 1.3 for the categories and 1 here. For example, with banners
                // present the categories get 1.3/2.3, or about 57%, of the width left after the
                // 12dp gap. With no banners the category row is the only weighted child and takes
                // the full width.
                Row(
                    modifier = Modifier.weight(1f).fillMaxHeight(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // If only one type has banners, that carousel alone fills this area.
                    if (bannersFilmes.isNotEmpty()) {
                        // Both carousels open the same gallery, which lists every banner, not only
                        // the banners of this type.
                        CarrosselBanner(
                            "Filmes", bannersFilmes,
                            aoAbrir = { galeriaAberta = true },
                            modifier = Modifier.weight(1f).fillMaxHeight()
                        )
                    }
                    if (bannersSeries.isNotEmpty()) {
                        CarrosselBanner(
                            "S\u00e9ries", bannersSeries,
                            aoAbrir = { galeriaAberta = true },
                            modifier = Modifier.weight(1f).fillMaxHeight()
                        )
                    }
                }
            }
        }

        Spacer(Modifier.height(10.dp))

        // The expiry text stays blank until the fetch succeeds. When it arrives, this extra line
        // appears and the weighted content row above gets shorter.
        if (vencimento.isNotBlank()) {
            Text(
                text = "Vencimento: $vencimento",
                modifier = Modifier.align(Alignment.CenterHorizontally),
                color = CorTextoFraco,
                fontSize = 12.sp
            )
        }
    }

    // The popups are emitted after the main column rather than inside it, so they take no part in
    // its layout.
    if (popupConta) {
        PopupConta { popupConta = false }
    }
    if (galeriaAberta) {
        // The first lambda receives the chosen banner. It closes the gallery and opens the viewer
        // in the same step, so the viewer replaces the gallery.
        GaleriaBanners(
            banners,
            { galeriaAberta = false; bannerAberto = it },
            { galeriaAberta = false }
        )
    }
    // Closing the viewer only clears the selection and does not reopen the gallery.
    bannerAberto?.let { b ->
        VisualizadorBanner(b) { bannerAberto = null }
    }
}
