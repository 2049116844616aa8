/*
 * Shows a dialog offering the new version and, on request, downloads and installs it. Tapping the
 * main button fetches a token from ConfigRemota, passes it to AtualizadorApp.baixarApk, which
 * reports a download fraction, then hands the resulting file to instalar. Three state values
 * (baixando, progresso, erro) decide what is drawn: the progress bar while downloading, the error
 * text after a failure, and the buttons otherwise. When info.obrigatoria is true, nothing in this
 * dialog calls aoFechar.
 */
package com.cylario.iptvplayer

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudDownload
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import kotlinx.coroutines.launch

/**
 * Janela de atualização: mostra a nova versão, baixa o APK e abre o instalador.
 */
@Composable
fun DialogoAtualizacao(info: InfoVersao, aoFechar: () -> Unit) {
    val contexto = LocalContext.current
    // remember keeps one AtualizadorApp across recompositions, so the download started below and
    // the later instalar call use the same instance; it is built from the application context
    // rather than the composable's context.
    val atualizador = remember { AtualizadorApp(contexto.applicationContext) }
    // The scope belongs to this composition, so if the dialog leaves the composition, the
    // coroutine running the download is cancelled.
    val scope = rememberCoroutineScope()

    // True only between the button tap and the end of baixarApk; it hides the buttons and blocks
    // dismissal.
    var baixando by remember { mutableStateOf(false) }
    // Fraction from 0 to 1 written by the download callback; it drives both the bar width and the
    // percentage text.
    var progresso by remember { mutableFloatStateOf(0f) }
    var erro by remember { mutableStateOf<String?>(null) }

    // Back press or a tap outside is ignored while a download runs or when the update is
    // mandatory; otherwise it closes through aoFechar.
    Dialog(onDismissRequest = { if (!baixando && !info.obrigatoria) aoFechar() }) {
        Column(
            modifier = Modifier
                .width(330.dp)
                .clip(RoundedCornerShape(18.dp))
                .background(CorSuperficie)
                .border(1.dp, CorBorda, RoundedCornerShape(18.dp))
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(
                modifier = Modifier
                    .size(56.dp)
                    .clip(RoundedCornerShape(50))
                    .background(Brush.linearGradient(listOf(CorDestaque, CorDestaque2))),
                contentAlignment = Alignment.Center
            ) {
                Icon(Icons.Filled.CloudDownload, null, Modifier.size(30.dp), tint = Color.White)
            }
            Spacer(Modifier.height(16.dp))
            Text("Nova versão disponível", color = CorTexto, fontSize = 17.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(6.dp))
            Text(
                "A versão ${info.versaoNome} está pronta. Deseja atualizar agora? Seu login e favoritos são mantidos.",
                color = CorTextoFraco, fontSize = 12.sp, lineHeight = 17.sp
            )

            if (baixando) {
                Spacer(Modifier.height(18.dp))
                Box(Modifier.fillMaxWidth().height(6.dp).clip(RoundedCornerShape(3.dp)).background(CorCard)) {
                    // fillMaxWidth takes the fraction directly, so progresso 0.42 fills 42% of the
                    // 6 dp track.
                    Box(
                        Modifier
                            .fillMaxHeight()
                            .fillMaxWidth(progresso)
                            .clip(RoundedCornerShape(3.dp))
                            .background(Brush.horizontalGradient(listOf(CorDestaque, CorDestaque2)))
                    )
                }
                Spacer(Modifier.height(8.dp))
                // toInt truncates, so 0.999 shows "99%" and only exactly 1.0 shows "100%".
                Text("Baixando... ${(progresso * 100).toInt()}%", color = CorTextoFraco, fontSize = 11.sp)
            }
            // An error stays visible until the next tap on the button clears it.
            erro?.let {
                Spacer(Modifier.height(12.dp))
                Text(it, color = CorErro, fontSize = 11.sp)
            }

            // The buttons disappear during the download, so a second tap cannot start a parallel
            // download; they return once baixando is reset.
            if (!baixando) {
                Spacer(Modifier.height(20.dp))
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(46.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(Brush.horizontalGradient(listOf(CorDestaque, CorDestaque2)))
                        .clickable {
                            // baixando is set before the coroutine starts, so the next frame
                            // already hides the button.
                            baixando = true
                            erro = null
                            scope.launch {
                                val token = ConfigRemota.tokenApp(contexto.applicationContext)
                                // A null result counts as a failed download; the lambda runs on
                                // each progress report and updates the bar.
                                val apk = atualizador.baixarApk(info, token) { frac -> progresso = frac }
                                // baixando is reset before installing, so the buttons come back
                                // whether installation succeeds or not, which allows a retry.
                                baixando = false
                                if (apk != null) {
                                    // instalar returns a message when it cannot proceed; null
                                    // means no error is shown.
                                    val motivo = atualizador.instalar(apk)
                                    if (motivo != null) erro = motivo
                                } else {
                                    erro = "Não foi possível baixar. Tente mais tarde."
                                }
                            }
                        },
                    contentAlignment = Alignment.Center
                ) {
                    Text("Atualizar agora", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                }
                // For a mandatory update, the "Agora não" button is omitted, and together with the
                // dismiss guard this leaves no way to close the dialog from here.
                if (!info.obrigatoria) {
                    Spacer(Modifier.height(10.dp))
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(44.dp)
                            .clip(RoundedCornerShape(12.dp))
                            .background(CorCard)
                            .clickable { aoFechar() },
                        contentAlignment = Alignment.Center
                    ) {
                        Text("Agora não", color = CorTexto, fontSize = 13.sp)
                    }
                }
            }
        }
    }
}
