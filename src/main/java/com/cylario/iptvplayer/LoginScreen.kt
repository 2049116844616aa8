/*
 * Draws the app's login screen with Jetpack Compose and holds the color palette that the other
 * screens share. The two accent colors are global snapshot state, and only aplicarCoresRemotas
 * changes them. Any composable that reads CorDestaque or CorDestaque2 therefore redraws when a
 * remote config applies new colors. LoginScreen collects the LoginViewModel's uiState and shows
 * one of two layouts: a plain loader while the session is being checked, or a two-column layout
 * with branding on the left and the form on the right. The form sends each edit back to the
 * ViewModel's change handlers, and the button calls login(). When the state reports success, a
 * LaunchedEffect calls onLoginSucesso. CampoTexto gives the fields a shared look.
 */
package com.cylario.iptvplayer

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage

/* ---------- Paleta base (fixa em todo o app) ---------- */
val CorFundo       = Color(0xFF0B0E14)
/**
 * Secondary background tone, kept next to CorFundo so the two fixed background shades stay
 * together.
 */
val CorFundo2      = Color(0xFF141A26)

// Paleta PADRÃO de destaque: ciano/roxo. Vale quando a config remota não traz
// uma cor válida.
val CorPadrao1     = Color(0xFF00D4FF)  // ciano
/**
 * These two defaults are fixed values and are never reassigned; corDeHex returns them when a
 * remote hex string can't be used.
 */
val CorPadrao2     = Color(0xFF7B2FFF)  // roxo

// CORES DE DESTAQUE — reagem à config remota. As telas as leem por `CorDestaque`
// (MutableState), então ao trocar os valores elas se recompõem sozinhas.
var CorDestaque  by mutableStateOf(CorPadrao1)
    /**
     * The setter is private, so code outside this file can only change the accent through
     * aplicarCoresRemotas, which always runs the hex check first.
     */
    private set
/**
 * The second accent stop; it ends every accent gradient (divider line, button) and tints the soft
 * glow behind the branding.
 */
var CorDestaque2 by mutableStateOf(CorPadrao2)
    private set

// Converte "#RRGGBB" (ou "RRGGBB") em cor opaca; qualquer outro formato cai no padrão.
private fun corDeHex(hex: String, padrao: Color): Color = try {
    // Trims whitespace, then removes at most one leading "#", so " #1A2B3C " becomes "1A2B3C".
    val c = hex.trim().removePrefix("#")
    // Only exactly six characters are accepted, so a three-character shorthand or an
    // eight-character value with alpha falls back to the default. Prefixing "FF" forces full
    // opacity: "1A2B3C" becomes "FF1A2B3C", which parses to 0xFF1A2B3C, an ARGB long that fits
    // easily in a Long.
    if (c.length == 6) Color(("FF$c").toLong(16)) else padrao
} catch (e: Exception) {
    // Non-hex characters such as "GG1234" make toLong throw a NumberFormatException, which lands
    // here and returns the default, so bad config can never crash the UI.
    padrao
}

/** Aplica as cores vindas da config. Hex inválido cai na cor PADRÃO correspondente. */
fun aplicarCoresRemotas(cor1: String, cor2: String) {
    // Each accent is checked and falls back on its own, so an invalid cor1 with a valid cor2 gives
    // the default cyan paired with the remote second color.
    CorDestaque  = corDeHex(cor1, CorPadrao1)
    CorDestaque2 = corDeHex(cor2, CorPadrao2)
}
/**
 * Neutral text, error, card, surface and border tones stay fixed no matter what the remote config
 * says.
 */
val CorTexto       = Color(0xFFE8EDF5)
val CorTextoFraco  = Color(0xFF8A94A6)
val CorErro        = Color(0xFFFF5470)
val CorCard        = Color(0xFF1A2231)
val CorSuperficie  = Color(0xFF121826)
val CorBorda       = Color(0xFF2A3447)

/**
 * Login screen. It shows a loader while the session is checked, and otherwise shows branding on
 * the left and the credentials form on the right. It calls onLoginSucesso once the ViewModel
 * reports success.
 */
@Composable
fun LoginScreen(
    onLoginSucesso: () -> Unit,
    viewModel: LoginViewModel = viewModel()
) {
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, so the
    // screen stops observing the ViewModel while it is in the background.
    val state    by viewModel.uiState.collectAsStateWithLifecycle()
    // Password visibility is plain remembered UI state, not part of the ViewModel, so it resets to
    // hidden whenever this composable leaves composition.
    var senhaVisivel by remember { mutableStateOf(false) }
    val configuration = LocalConfiguration.current
    // Heights below 420dp pick the compact sizes used throughout. For example, a phone in
    // landscape at 393dp high gets 28dp side padding and a 76dp logo instead of 44dp and 96dp.
    val isCompactHeight = configuration.screenHeightDp < 420

    // Login concluído → segue adiante.
    LaunchedEffect(state.autenticado) { if (state.autenticado) onLoginSucesso() }

    // ─── RESTAURANDO SESSÃO: tela de loading simples, SEM os inputs ───
    // Logo do painel + contorno "Entrando..." enquanto a sessão é verificada.
    if (state.checkingSession) {
        // The session check replaces the whole screen, so the user can't edit credentials while a
        // saved session is being restored.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(CorFundo),
            contentAlignment = Alignment.Center
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // Logo do painel (URL remota) se já houver na config, senão a local.
                val logoRemota = ConfigRemota.config?.logoUrl.orEmpty()
                // This reads ConfigRemota.config directly rather than the UI state. When the
                // config isn't loaded yet, the null becomes an empty string through orEmpty and
                // the bundled drawable is shown.
                if (logoRemota.isNotBlank()) {
                    AsyncImage(
                        model              = logoRemota,
                        contentDescription = null,
                        modifier           = Modifier.size(96.dp).clip(RoundedCornerShape(22.dp))
                    )
                } else {
                    Image(
                        painter            = painterResource(id = R.drawable.logo),
                        contentDescription = null,
                        modifier           = Modifier.size(96.dp).clip(RoundedCornerShape(22.dp))
                    )
                }
                // The 96dp logo, the spacers and the 28dp ring sit in one centered column.
                Spacer(Modifier.height(22.dp))
                // Contorno circular (anel) com o status — cor de destaque do painel
                CircularProgressIndicator(
                    modifier    = Modifier.size(28.dp),
                    color       = CorDestaque,
                    strokeWidth = 3.dp
                )
                Spacer(Modifier.height(16.dp))
                Text(
                    text       = "Entrando...",
                    color      = CorTextoFraco,
                    fontSize   = 13.sp
                )
            }
        }
        // Returning early skips composing the form completely while checkingSession is true; once
        // the flag clears, the next recomposition builds the full layout.
        return
    }

    // ─── FUNDO COM GRADIENTE + GLOW ───
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.linearGradient(
                    listOf(Color(0xFF070A11), CorFundo, Color(0xFF0E1422))
                )
            )
    ) {
        // Glow sutil de destaque no canto esquerdo
        Box(
            modifier = Modifier
                .size(320.dp)
                .align(Alignment.CenterStart)
                .offset(x = (-90).dp)
                .background(
                    Brush.radialGradient(
                        listOf(CorDestaque2.copy(alpha = 0.16f), Color.Transparent)
                    )
                )
        )

        // Both columns use weight(1f), so they split the width evenly after padding and the gap,
        // though the form column is also capped at 400dp.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(
                    horizontal = if (isCompactHeight) 28.dp else 44.dp
                ),
            horizontalArrangement = Arrangement.spacedBy(if (isCompactHeight) 26.dp else 48.dp),
            verticalAlignment     = Alignment.CenterVertically
        ) {

            // ════════ LADO ESQUERDO — identidade visual ════════
            Column(
                modifier = Modifier.weight(1f),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Logo (do painel se houver, senão a local do APK)
                val logoUrl = state.logoUrl
                // The logo is clipped and bordered with the same 24dp corner shape, so the border
                // follows the rounded edge.
                Box(
                    modifier = Modifier
                        .size(if (isCompactHeight) 76.dp else 96.dp)
                        .clip(RoundedCornerShape(24.dp))
                        .background(CorCard)
                        .border(1.dp, Color.White.copy(alpha = 0.07f), RoundedCornerShape(24.dp)),
                    contentAlignment = Alignment.Center
                ) {
                    // A blank logoUrl in the state falls back to the logo bundled with the app;
                    // otherwise Coil loads the remote image and fits it inside 8dp of padding.
                    if (logoUrl.isNotBlank()) {
                        AsyncImage(
                            model              = logoUrl,
                            contentDescription = "Logo",
                            modifier           = Modifier.fillMaxSize().padding(8.dp),
                            contentScale       = ContentScale.Fit
                        )
                    } else {
                        Image(
                            painter            = painterResource(id = R.drawable.logo),
                            contentDescription = "Logo",
                            modifier           = Modifier.fillMaxSize().padding(8.dp),
                            contentScale       = ContentScale.Fit
                        )
                    }
                }

                // Like every spacer on this screen, this one shrinks when the height is compact.
                Spacer(Modifier.height(if (isCompactHeight) 14.dp else 20.dp))

                // Nome do app (do painel se já veio)
                Text(
                    text       = state.nomeApp,
                    color      = CorTexto,
                    fontSize   = if (isCompactHeight) 26.sp else 32.sp,
                    fontWeight = FontWeight.ExtraBold,
                    textAlign  = TextAlign.Center
                )

                // Fixed gap between the app name and the accent divider.
                Spacer(Modifier.height(8.dp))

                // Traço na cor destaque
                Box(
                    modifier = Modifier
                        .width(52.dp)
                        .height(3.dp)
                        .clip(RoundedCornerShape(2.dp))
                        .background(
                            Brush.horizontalGradient(listOf(CorDestaque, CorDestaque2))
                        )
                )

                // Compact-aware gap before the instructions text.
                Spacer(Modifier.height(if (isCompactHeight) 12.dp else 18.dp))

                // When the server address is fixed, the server field is hidden, so the hint only
                // asks for the user name and password; otherwise it asks for the provider's access
                // data.
                Text(
                    text      = if (state.dnsFixo) "Entre com o usuário e a senha\nque você recebeu."
                                else "Informe os dados de acesso\nfornecidos pelo seu provedor.",
                    color     = CorTextoFraco,
                    fontSize  = 12.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 18.sp
                )

                // Aviso vindo do painel (só aparece se preenchido)
                if (state.avisoLogin.isNotBlank()) {
                    // The notice block and its spacer show only when avisoLogin has non-whitespace
                    // text, so an empty notice leaves no gap.
                    Spacer(Modifier.height(16.dp))
                    // The notice is capped at 300dp wide and tinted with the current accent at low
                    // alpha, so it follows remote color changes.
                    Box(
                        modifier = Modifier
                            .widthIn(max = 300.dp)
                            .clip(RoundedCornerShape(12.dp))
                            .background(CorDestaque.copy(alpha = 0.09f))
                            .border(1.dp, CorDestaque.copy(alpha = 0.22f), RoundedCornerShape(12.dp))
                            .padding(horizontal = 14.dp, vertical = 10.dp)
                    ) {
                        // Notice text uses the full-strength accent over the tinted background.
                        Text(
                            text       = state.avisoLogin,
                            color      = CorDestaque,
                            fontSize   = 11.sp,
                            textAlign  = TextAlign.Center,
                            lineHeight = 16.sp
                        )
                    }
                }

                // Perfis salvos
                if (state.perfisSalvos.isNotEmpty()) {
                    // The saved-profiles section, including its title, appears only when at least
                    // one profile exists.
                    Spacer(Modifier.height(if (isCompactHeight) 14.dp else 20.dp))
                    // Small section title above the horizontal profile list.
                    Text(
                        "Perfis salvos",
                        color      = CorTextoFraco,
                        fontSize   = 11.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                    // Fixed gap between the title and the row.
                    Spacer(Modifier.height(8.dp))
                    // The row is capped at 320dp and scrolls horizontally when the profiles don't
                    // fit.
                    LazyRow(
                        modifier              = Modifier.widthIn(max = 320.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Keying by id keeps each item tied to its profile when the list changes;
                        // LazyRow requires these keys to be unique, so two profiles with the same
                        // id would fail at runtime.
                        items(state.perfisSalvos, key = { it.id }) { p ->
                            PerfilItem(perfil = p, model = viewModel)
                        }
                    }
                }
            }

            // ════════ LADO DIREITO — formulário ════════
            Column(
                modifier = Modifier
                    .weight(1f)
                    .widthIn(max = 400.dp)
                    .clip(RoundedCornerShape(22.dp))
                    .background(CorCard.copy(alpha = 0.92f))
                    .border(1.dp, Color.White.copy(alpha = 0.06f), RoundedCornerShape(22.dp))
                    .padding(
                        horizontal = if (isCompactHeight) 20.dp else 26.dp,
                        vertical = if (isCompactHeight) 18.dp else 26.dp
                    ),
                horizontalAlignment = Alignment.Start
            ) {
                // Heading of the credentials card.
                Text(
                    "Acessar",
                    color      = CorTexto,
                    fontSize   = 17.sp,
                    fontWeight = FontWeight.Bold
                )

                // Compact-aware gap before the first field.
                Spacer(Modifier.height(if (isCompactHeight) 14.dp else 20.dp))

                // DNS só aparece se o admin NÃO fixou uma URL
                if (!state.dnsFixo) {
                    // The server field shows only when the address isn't fixed, and it uses the
                    // URI keyboard type, which suits host and port input.
                    CampoTexto(
                        valor        = state.serverUrl,
                        aoMudar      = viewModel::onServerChange,
                        rotulo       = "Servidor / DNS",
                        dica         = "exemplo.com:8080",
                        icone        = Icons.Filled.Dns,
                        habilitado   = !state.isLoading,
                        tipoTeclado  = KeyboardType.Uri
                    )
                    // This spacer sits inside the same condition, so hiding the server field also
                    // removes its gap.
                    Spacer(Modifier.height(if (isCompactHeight) 12.dp else 16.dp))
                }

                // Like every field, it is disabled while isLoading is true, so values can't change
                // during a login attempt.
                CampoTexto(
                    valor      = state.username,
                    aoMudar    = viewModel::onUsernameChange,
                    rotulo     = "Usuário",
                    dica       = "seu usuário",
                    icone      = Icons.Filled.Person,
                    habilitado = !state.isLoading
                )

                // Gap between the user name and password fields.
                Spacer(Modifier.height(if (isCompactHeight) 12.dp else 16.dp))

                // The password field is the only one set to ImeAction.Done; the other fields keep
                // CampoTexto's default of Next.
                CampoTexto(
                    valor         = state.password,
                    aoMudar       = viewModel::onPasswordChange,
                    rotulo        = "Senha",
                    dica          = "sua senha",
                    icone         = Icons.Filled.Lock,
                    habilitado    = !state.isLoading,
                    acaoTeclado   = ImeAction.Done,
                    transformacao = if (senhaVisivel) VisualTransformation.None
                                    else PasswordVisualTransformation(),
                    iconeFinal = {
                        IconButton(onClick = { senhaVisivel = !senhaVisivel }) {
                            // The icon shows the action a tap will take: VisibilityOff while the
                            // password is shown, and Visibility while it is masked.
                            Icon(
                                if (senhaVisivel) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
                                contentDescription = null,
                                modifier = Modifier.size(19.dp),
                                tint     = CorTextoFraco
                            )
                        }
                    }
                )

                // Mensagem de erro
                AnimatedVisibility(visible = state.errorMessage != null) {
                    // The error block animates in and out when errorMessage switches between null
                    // and a value.
                    Column {
                        // The spacer sits inside the animated column, so the gap collapses
                        // together with the error box.
                        Spacer(Modifier.height(12.dp))
                        // A tinted box in the error color, stretched to the card width.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(11.dp))
                                .background(CorErro.copy(alpha = 0.12f))
                                .padding(horizontal = 13.dp, vertical = 10.dp)
                        ) {
                            // During the exit animation, errorMessage may already be null while
                            // this content is still drawn, so the empty-string fallback keeps the
                            // text valid.
                            Text(
                                state.errorMessage ?: "",
                                color      = CorErro,
                                fontSize   = 11.sp,
                                lineHeight = 16.sp
                            )
                        }
                    }
                }

                // Compact-aware gap above the button.
                Spacer(Modifier.height(if (isCompactHeight) 16.dp else 22.dp))

                // BOTÃO com gradiente nas cores de destaque — discreto, não pulsa
                Button(
                    onClick        = { viewModel.login() },
                    modifier       = Modifier
                        .fillMaxWidth()
                        .height(if (isCompactHeight) 46.dp else 52.dp),
                    enabled        = !state.isLoading,
                    shape          = RoundedCornerShape(14.dp),
                    colors         = ButtonDefaults.buttonColors(
                        containerColor         = Color.Transparent,
                        disabledContainerColor = Color.Transparent
                    ),
                    contentPadding = PaddingValues(0.dp)
                ) {
                    // The Button's container is transparent in both the enabled and disabled
                    // states and has no padding, so this gradient box fills it. While loading, the
                    // gradient drops to 0.4 alpha instead of showing Material's disabled color.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .clip(RoundedCornerShape(14.dp))
                            .background(
                                if (state.isLoading)
                                    Brush.horizontalGradient(
                                        listOf(
                                            CorDestaque.copy(alpha = 0.4f),
                                            CorDestaque2.copy(alpha = 0.4f)
                                        )
                                    )
                                else
                                    Brush.horizontalGradient(listOf(CorDestaque, CorDestaque2))
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        // While loading, the label becomes a small white spinner plus a status
                        // text; otherwise it shows the static label.
                        if (state.isLoading) {
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.Start
                            ) {
                                CircularProgressIndicator(
                                    modifier    = Modifier.size(17.dp),
                                    color       = Color.White,
                                    strokeWidth = 2.dp
                                )
                                // Gap between the spinner and the status text.
                                Spacer(Modifier.width(10.dp))
                                // The ViewModel's attempt status replaces the generic
                                // "Conectando..." only when the status has non-whitespace text.
                                Text(
                                    text = if (state.statusTentativa.isBlank()) "Conectando..." else state.statusTentativa,
                                    color = Color.White,
                                    fontSize = 13.sp,
                                    fontWeight = FontWeight.SemiBold
                                )
                            }
                        } else {
                            // Idle label, drawn over the full-strength accent gradient.
                            Text(
                                "ENTRAR",
                                color         = Color.White,
                                fontSize      = 14.sp,
                                fontWeight    = FontWeight.Bold
                            )
                        }
                    }
                }
                // Small gap before the footer.
                Spacer(Modifier.height(12.dp))
                // Small, faint footer disclaimer centered under the button.
                Text(
                    text = "Este aplicativo não fornece conteúdo.",
                    modifier = Modifier.fillMaxWidth(),
                    color = CorTextoFraco.copy(alpha = 0.50f),
                    fontSize = 9.sp,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}

/* ---------- Campo de texto reutilizável ---------- */
@Composable
private fun CampoTexto(
    valor: String,
    aoMudar: (String) -> Unit,
    rotulo: String,
    dica: String,
    icone: ImageVector,
    habilitado: Boolean = true,
    tipoTeclado: KeyboardType = KeyboardType.Text,
    acaoTeclado: ImeAction = ImeAction.Next,
    transformacao: VisualTransformation = VisualTransformation.None,
    iconeFinal: (@Composable () -> Unit)? = null
) {
    // Every field is single-line and full-width, and each one reads CorDestaque for its leading
    // icon, cursor, focused border and focused label, so a remote color change restyles every
    // field automatically. The trailing slot is empty unless the caller passes iconeFinal.
    OutlinedTextField(
        value                = valor,
        onValueChange        = aoMudar,
        modifier             = Modifier.fillMaxWidth(),
        enabled              = habilitado,
        textStyle            = TextStyle(color = CorTexto, fontSize = 14.sp),
        label                = { Text(rotulo, fontSize = 12.sp) },
        placeholder          = { Text(dica, color = CorTextoFraco.copy(alpha = 0.45f), fontSize = 12.sp) },
        leadingIcon          = {
            Icon(icone, contentDescription = null, modifier = Modifier.size(18.dp), tint = CorDestaque)
        },
        trailingIcon         = iconeFinal,
        visualTransformation = transformacao,
        keyboardOptions      = KeyboardOptions(keyboardType = tipoTeclado, imeAction = acaoTeclado),
        singleLine           = true,
        shape                = RoundedCornerShape(13.dp),
        colors               = OutlinedTextFieldDefaults.colors(
            focusedTextColor      = CorTexto,
            unfocusedTextColor    = CorTexto,
            focusedContainerColor   = CorFundo.copy(alpha = 0.6f),
            unfocusedContainerColor = CorFundo.copy(alpha = 0.4f),
            cursorColor             = CorDestaque,
            focusedBorderColor      = CorDestaque,
            unfocusedBorderColor    = Color.White.copy(alpha = 0.10f),
            focusedLabelColor       = CorDestaque,
            unfocusedLabelColor     = CorTextoFraco
        )
    )
}
