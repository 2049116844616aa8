/*
 * Hosts the app's Compose UI: the activity initialises AppSession, then renders one navigation
 * graph inside a dark Material theme. Control flows from login to the loading screen and then to
 * Home, which shows either the classic or the modern screen set depending on the model saved by
 * ModeloManager. Playback never passes data through a route: a PedidoReproducao is stored in the
 * shared FilaReproducao.pedido and the "player" destination reads it back, so the value must be
 * set before navigating there. Remote settings come from ConfigRemota.config, and where it is null
 * the fallbacks "PlayerSync" and an empty logo are used.
 */
package com.cylario.iptvplayer

import android.app.Activity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import kotlinx.coroutines.launch

/**
 * Wraps content in a dark Material 3 scheme built from the app's colour constants, so every screen
 * under AppNavigation draws with the same palette.
 */
@Composable
fun AppTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = CorDestaque,
            onPrimary = CorFundo,
            background = CorFundo,
            surface = CorCard,
            secondary = CorDestaque2,
            onBackground = CorTexto,
            onSurface = CorTexto,
            error = CorErro
        ),
        content = content
    )
}

@Composable
fun AppNavigation() {
    // A single remembered controller is captured by every callback below, so all screens push and
    // pop on the same back stack.
    val navController = rememberNavController()
    // Pedido de reprodução: colocado na fila e navega ao player.
    val aoPedido = { pedido: PedidoReproducao ->
        FilaReproducao.pedido = pedido
        navController.navigate("player")
    }

    NavHost(navController = navController, startDestination = "login") {
        composable("login") {
            LoginScreen(
                onLoginSucesso = {
                    // Após o login, passa pela tela de carregamento antes de entrar na Home.
                    navController.navigate(Rotas.carregando(false)) {
                        // Removing login from the stack means Back from the loading screen or from
                        // Home cannot return to the login form.
                        popUpTo("login") { inclusive = true }
                    }
                }
            )
        }

        // Tela de carregamento: mostrada após o login e ao recarregar; ao concluir, vai para a Home.
        composable(
            route = "carregando?forcar={forcar}",
            arguments = listOf(navArgument("forcar") {
                // Because the default is false, a route without the query part still resolves and
                // the loading screen does not force a reload; the reload buttons on Home pass true
                // instead.
                type = NavType.BoolType; defaultValue = false
            })
        ) { entrada ->
            val forcar = entrada.arguments?.getBoolean("forcar") ?: false
            // The config is read once per composition of this destination, so a null config gives
            // the name "PlayerSync" and an empty logo URL.
            val cfgRemota = ConfigRemota.config
            TelaCarregamento(
                forcar = forcar,
                nomeApp = cfgRemota?.nomeApp ?: "PlayerSync",
                logoUrl = cfgRemota?.logoUrl ?: "",
                onPronto = {
                    navController.navigate("home") { popUpTo("carregando") { inclusive = true } }
                }
            )
        }

        composable("home") {
            val contexto = LocalContext.current
            // Modelo de Home (clássico/moderno), escolhido localmente pelo ModeloManager.
            val modeloManager = remember { ModeloManager(contexto.applicationContext) }
            // Until the flow emits, the value is ModeloApp.PADRAO; the branch below shows the
            // modern Home only when the value equals MODERNO, and any other value shows
            // HomeScreen.
            val modeloApp by modeloManager.modeloFlow.collectAsStateWithLifecycle(initialValue = ModeloApp.PADRAO)

            // Verificação de nova versão; o aviso aparece na Home.
            val versaoInfo = remember { mutableStateOf<InfoVersao?>(null) }
            // Keyed on Unit, the check runs once each time the Home entry enters composition; for
            // example, leaving Settings via onSair rebuilds Home and runs the check again.
            LaunchedEffect(Unit) { verificarAtualizacao(contexto, versaoInfo) }
            // The dialog stays visible while the state holds a value, and its dismiss callback
            // clears the state, which removes the dialog on the next recomposition.
            versaoInfo.value?.let { info ->
                DialogoAtualizacao(info) { versaoInfo.value = null }
            }

            // Coroutines started from this scope are cancelled when Home leaves composition, so a
            // logout or model switch still running at that point is stopped.
            val escopo = rememberCoroutineScope()
            val sessionManager = remember { SessionManager(contexto.applicationContext) }
            val aoSairParaLogin: () -> Unit = {
                escopo.launch { sairDaSessao(sessionManager, navController) }
            }
            // Trocar de modelo = alterna a escolha salva.
            val aoTrocarModelo: () -> Unit = {
                escopo.launch {
                    // Each tap passes a new state holder seeded with the model value read in the
                    // current composition, and the switch runs inside the Home coroutine scope.
                    trocarModelo(modeloManager, mutableStateOf(modeloApp))
                }
            }

            // Only the classic HomeScreen gets aoSairParaLogin; the modern layout's onSair
            // finishes the activity instead, so the session is kept.
            if (modeloApp == ModeloApp.MODERNO) {
                val cfg = ConfigRemota.config
                // The video is passed only when carrosselAtivo is on and videoUrl is not blank.
                Modelo2Home(
                    nomeApp = cfg?.nomeApp ?: "PlayerSync",
                    logoUrl = cfg?.logoUrl ?: "",
                    videoUrl = cfg?.videoUrl?.takeIf { cfg.carrosselAtivo && it.isNotBlank() } ?: "",
                    onAoVivo = { navController.navigate("m2_canais") },
                    onFilmes = { navController.navigate("m2_filmes") },
                    onSeries = { navController.navigate("m2_series") },
                    onFavoritos = { navController.navigate("m2_favoritos") },
                    onConfiguracoes = { navController.navigate("ajustes") },
                    onPerfil = { navController.navigate("ajustes") },
                    onRecarregar = { navController.navigate(Rotas.carregando(true)) },
                    onTrocarModelo = aoTrocarModelo,
                    // Botão "SAIR": fecha a Activity, sem deslogar.
                    onSair = {
                        (contexto as? Activity)?.finish()
                    }
                )
            } else {
            // The classic screens open detail routes filme/{id} and serie/{id}, while the modern
            // ones use the m2_ routes, so the two screen sets never share detail destinations.
            HomeScreen(
                onAbrirFilme = { id -> navController.navigate(Rotas.filme(id)) },
                onAbrirSerie = { id -> navController.navigate(Rotas.serie(id)) },
                onPedido = aoPedido,
                onSair = aoSairParaLogin,
                onAbrirAjustes = { navController.navigate("ajustes") },
                onTrocarModelo = aoTrocarModelo,
                onRecarregar = { navController.navigate(Rotas.carregando(true)) },
            )
            }
        }

        // ----- Modelo 2 -----
        composable("m2_canais") {
            // Live channels in the modern layout send playback straight through aoPedido without a
            // detail screen in between.
            Modelo2Canais(
                onVoltar = { navController.popBackStack() },
                onPedido = aoPedido,
            )
        }

        composable("m2_filmes") {
            // Switching tabs navigates with popUpTo("home"), which pops everything above Home; for
            // example, home → m2_filmes → tap Series leaves the stack as home, m2_series, so Back
            // always returns to Home. Choosing the current tab does nothing.
            Modelo2Grade(
                aba = Aba.FILMES,
                onVoltar = { navController.popBackStack() },
                onAoVivo = { navController.navigate("m2_canais") { popUpTo("home") } },
                onFilmes = {},
                onSeries = { navController.navigate("m2_series") { popUpTo("home") } },
                onAbrirConteudo = { item -> navController.navigate(Rotas.m2Filme(item.id)) },
            )
        }

        composable("m2_series") {
            Modelo2Grade(
                aba = Aba.SERIES,
                onVoltar = { navController.popBackStack() },
                onAoVivo = { navController.navigate("m2_canais") { popUpTo("home") } },
                onFilmes = { navController.navigate("m2_filmes") { popUpTo("home") } },
                onSeries = {},
                onAbrirConteudo = { item -> navController.navigate(Rotas.m2Serie(item.id)) },
            )
        }

        // If the argument is missing, orEmpty turns it into an empty id rather than null, and that
        // empty id is what the detail screen receives.
        composable(
            route = "m2_filme/{id}",
            arguments = listOf(navArgument("id") { type = NavType.StringType })
        ) { entrada ->
            val id = entrada.arguments?.getString("id").orEmpty()
            Modelo2DetalheFilme(
                contentId = id,
                onVoltar = { navController.popBackStack() },
                onPedido = aoPedido,
            )
        }

        composable(
            route = "m2_serie/{id}",
            arguments = listOf(navArgument("id") { type = NavType.StringType })
        ) { entrada ->
            val id = entrada.arguments?.getString("id").orEmpty()
            Modelo2DetalheSerie(
                seriesId = id,
                onVoltar = { navController.popBackStack() },
                onPedido = aoPedido,
            )
        }

        // Favourites open the modern detail routes, so items opened here stay within the modern
        // screen set.
        composable("m2_favoritos") {
            Modelo2Favoritos(
                onVoltar = { navController.popBackStack() },
                onAbrirFilme = { id -> navController.navigate(Rotas.m2Filme(id)) },
                onAbrirSerie = { id -> navController.navigate(Rotas.m2Serie(id)) },
            )
        }

        composable(
            route = "filme/{id}",
            arguments = listOf(navArgument("id") { type = NavType.StringType })
        ) { entrada ->
            val id = entrada.arguments?.getString("id").orEmpty()
            MovieDetailScreen(
                contentId = id,
                onVoltar = { navController.popBackStack() },
                onPedido = aoPedido,
            )
        }

        composable(
            route = "serie/{id}",
            arguments = listOf(navArgument("id") { type = NavType.StringType })
        ) { entrada ->
            val id = entrada.arguments?.getString("id").orEmpty()
            SeriesDetailScreen(
                seriesId = id,
                onVoltar = { navController.popBackStack() },
                onPedido = aoPedido,
            )
        }

        // onSair pops the existing Home entry (inclusive) and pushes a fresh one, so Home's
        // remembered state and its update check start over.
        composable("ajustes") {
            // Sair: volta pra Home, recriando-a no topo da pilha.
            SettingsScreen(
                onVoltar = { navController.popBackStack() },
                onSair = {
                    navController.navigate("home") { popUpTo("home") { inclusive = true } }
                },
                // Logout: volta ao login, removendo a Home da pilha.
                onLogout = {
                    navController.navigate("login") { popUpTo("home") { inclusive = true } }
                }
            )
        }

        composable("player") {
            // Se chegar sem pedido, volta pra tela anterior.
            val pedido = FilaReproducao.pedido
            // The request is not cleared here, so it stays in FilaReproducao until aoPedido stores
            // the next one.
            if (pedido == null) navController.popBackStack()
            else PlayerScreen(pedido = pedido, onVoltar = { navController.popBackStack() })
        }
    }
}

class MainActivity : androidx.activity.ComponentActivity() {
    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs before setContent, so the session is initialised before any screen composes.
        AppSession.init(this)
        setContent { AppTheme { AppNavigation() } }
    }
}
