/*
 * Builds one account-detail row with a dimmer label on the left and a bold value on the right,
 * plus text helpers for an expiry date and the current time and date. Both helpers format in
 * Brazilian Portuguese.
 */
package com.cylario.iptvplayer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
internal fun LinhaConta(rotulo: String, valor: String) {
    // SpaceBetween pushes the label to the left edge and the value to the right edge.
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Text(rotulo, color = CorTextoFraco, fontSize = 13.sp)
        Text(valor, color = CorTexto, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    }
}

// Expiry comes as epoch seconds; a missing or blank value means no expiry.
internal fun formatarVenc(epoch: String?): String {
    if (epoch.isNullOrBlank()) return "Ilimitada"
    // Text that is not a number shows a dash instead of throwing.
    val ts = epoch.toLongOrNull() ?: return "—"
    // Date takes milliseconds, so the seconds are multiplied by 1000, and the device's default
    // time zone decides which day is shown.
    return SimpleDateFormat("dd/MM/yyyy", Locale("pt", "BR")).format(Date(ts * 1000))
}

internal fun horaEData(): Pair<String, String> {
    val loc = Locale("pt", "BR"); val now = Date()
    // Both strings come from the same instant, so the 12-hour time with its AM/PM marker always
    // matches the written-out date.
    return SimpleDateFormat("hh:mm a", loc).format(now) to SimpleDateFormat("d 'de' MMMM, yyyy", loc).format(now)
}
