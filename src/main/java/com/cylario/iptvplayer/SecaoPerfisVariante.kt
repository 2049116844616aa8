/*
 * Shows a profile list with an access-naming form and a list of saved servers, built on the
 * screen's AjustesUiState and AjustesViewModel. Private extension properties and functions map the
 * names used here onto that existing state and those actions. The typed profile name and the
 * profile being edited live in two top-level mutableStateOf buffers that every row and composition
 * shares. carregarOpcoesPerfil must run before the edit fields show a profile's values. Saving
 * either creates a profile from AppSession.current or renames the active profile, and switching
 * servers maps a URL string back to its index in servidores.
 */
package com.cylario.iptvplayer

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material.icons.filled.Login
import androidx.compose.material.icons.outlined.DeleteOutline
import androidx.compose.material.icons.outlined.Dns
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.ui.res.painterResource
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// Variant of the profiles and servers sections (SettingsScreen shows SecaoPerfis of SecaoPerfis.kt
// and SecaoServidores of SecaoServidores.kt). The names it uses are mapped below onto the palette,
// AjustesUiState, AjustesViewModel and Perfil.
private val corAcento get() = CorDestaque
private val corTextoPrimario get() = CorTexto
private val corTextoSecundario get() = CorTextoFraco
/**
 * Tertiary text uses the same faint color as secondary text, so the two render alike.
 */
private val corTextoTerciario get() = CorTextoFraco
private val corBordaSutil get() = CorBorda
/**
 * The success tint is the second accent color, used on the enabled switch-profile button.
 */
private val corSucesso get() = CorDestaque2

// The app speaks only the Xtream API.
private enum class IPTVPlatform { XTREAM }
/**
 * Always XTREAM, so the password field in the edit form is always shown.
 */
private val AjustesUiState.plataformaAtual get() = IPTVPlatform.XTREAM

private val AjustesUiState.perfilAtivoId get() = perfilAtivo
/**
 * True when no saved profile has the active id, and also when the list is empty. The save button
 * then takes the new-access path if a session exists.
 */
private val AjustesUiState.perfilNaoIdentificado get() = perfis.none { it.id == perfilAtivo }
/**
 * The current session, or null when there is none. The new-access save needs it to be non-null.
 */
private val AjustesUiState.acessoPreparado get() = AppSession.current
private val AjustesUiState.erroPerfil get() = mensagem
/**
 * Always false, so the "Salvar acesso" button never shows its spinner.
 */
private val AjustesUiState.salvandoPerfil get() = false
/**
 * Deletion needs at least two saved profiles. With only one, every delete button is disabled.
 */
private val AjustesUiState.podeExcluir get() = perfis.size > 1
/**
 * Yields the server URL at index servidorAtual, or null when that index is out of range (for
 * example -1, or past the end). Server rows compare against it by string.
 */
private val AjustesUiState.servidorAtivoId get() = servidores.getOrNull(servidorAtual)
private val Perfil.urlServidor get() = servidor
// Perfil keeps no save date.
private val Perfil.criadoEm: Long? get() = null
// A server of the DNS list is its URL; it is named by its host.
private val String.id get() = this
private val String.urlServidor get() = this
private val String.nome get() = urlSemCredenciais(this).substringAfter("://").substringBefore('/')

// The form buffers of this variant: the name typed for the current access and the profile whose
// options are being edited (AjustesViewModel holds neither).
private val nomeDigitado = mutableStateOf("")
/**
 * Null until a row's edit button loads a profile, and the option getters fall back to empty
 * strings until then. As top-level state it outlives the screen, so one profile's options are held
 * at a time.
 */
private val opcoesEmEdicao = mutableStateOf<Perfil?>(null)
private val AjustesUiState.nomePerfilDigitado get() = nomeDigitado.value
/**
 * These getters ignore the receiver state and read the file-level buffers instead.
 */
private val AjustesUiState.opcoesNomePerfil get() = opcoesEmEdicao.value?.nome ?: ""
private val AjustesUiState.opcoesUsuarioPerfil get() = opcoesEmEdicao.value?.usuario ?: ""
private val AjustesUiState.opcoesSenhaPerfil get() = opcoesEmEdicao.value?.senha ?: ""
/**
 * Both are always null, so no option error appears and no "Salvar opções" button shows its
 * spinner.
 */
private val AjustesUiState.opcoesErroPerfil: String? get() = null
private val AjustesUiState.operacaoProgramadaId: String? get() = null

private fun AjustesViewModel.digitarNomePerfil(nome: String) { nomeDigitado.value = nome }
private fun AjustesViewModel.carregarOpcoesPerfil(p: Perfil) { opcoesEmEdicao.value = p }
/**
 * Each edit copies the held profile with one field changed. With nothing loaded the value stays
 * null, so typing before a load has no effect.
 */
private fun AjustesViewModel.editarNomeOpcoesPerfil(v: String) { opcoesEmEdicao.value = opcoesEmEdicao.value?.copy(nome = v) }
private fun AjustesViewModel.editarUsuarioOpcoesPerfil(v: String) { opcoesEmEdicao.value = opcoesEmEdicao.value?.copy(usuario = v) }
private fun AjustesViewModel.editarSenhaOpcoesPerfil(v: String) { opcoesEmEdicao.value = opcoesEmEdicao.value?.copy(senha = v) }
/**
 * Saves only when the held copy has p's id, so options loaded from another row are not written
 * from this row. With no match it returns without saving.
 */
private fun AjustesViewModel.salvarOpcoesPerfil(p: Perfil, onConcluido: () -> Unit) {
    val editado = opcoesEmEdicao.value?.takeIf { it.id == p.id } ?: return
    // The save runs in viewModelScope, so it continues after this composition leaves and is
    // cancelled with the ViewModel.
    viewModelScope.launch { perfisManager.salvarPerfil(editado) }
}
/**
 * Thin renames onto the ViewModel's own actions. Removal goes by profile id.
 */
private fun AjustesViewModel.trocarParaPerfil(p: Perfil, aoTrocar: () -> Unit) = usarPerfil(p, aoTrocar)
private fun AjustesViewModel.solicitarRemocaoPerfil(p: Perfil) = removerPerfil(p.id)
/**
 * The inner call resolves to the ViewModel's index-based trocarServidor. indexOf picks the first
 * equal URL and gives -1 for a URL that is not in the list.
 */
private fun AjustesViewModel.trocarServidor(servidor: String) = trocarServidor(state.value.servidores.indexOf(servidor))
private fun AjustesViewModel.salvarNovoAcesso(nomePerfil: String, forcar: Boolean, onConcluido: () -> Unit) {
    // Without a current session nothing is saved and onConcluido is not called.
    val s = AppSession.current ?: return
    viewModelScope.launch {
        // The new profile copies server, user, password and DNS index from the session, and takes
        // only its name from the form.
        perfisManager.salvarPerfil(Perfil(nome = nomePerfil, servidor = s.serverUrl, usuario = s.username, senha = s.password, indiceDns = s.indiceDns))
        // onConcluido runs inside the coroutine, after the save call returns.
        onConcluido()
    }
}
private fun AjustesViewModel.salvarSenha(nomeInformado: String, senhaInformada: String, forcar: Boolean, onConcluido: () -> Unit) {
    // Only the typed name is applied, to the profile whose id is active. If none matches, nothing
    // is renamed, but onConcluido still runs.
    state.value.perfis.find { it.id == state.value.perfilAtivo }?.let { renomearPerfil(it, nomeInformado) }
    onConcluido()
}

private fun urlSemCredenciais(url: String) = url.replace(Regex("//[^/@]*@"), "//")
/**
 * Null times show as "-". Other times show as day/month/year in the device's default locale and
 * time zone.
 */
private fun formatarData(ms: Long?) = ms?.let { SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Date(it)) } ?: "-"

/**
 * Colors shared by every text field in this file. Container colors stay at the Material defaults.
 */
@Composable
private fun campos() = OutlinedTextFieldDefaults.colors(
    focusedTextColor = CorTexto, unfocusedTextColor = CorTexto, cursorColor = CorDestaque,
    focusedBorderColor = CorDestaque, unfocusedBorderColor = CorBorda
)

@Composable
private fun SubSecaoTitulo(texto: String) = TituloSecao(texto)

/**
 * Small pill label in the accent color, used as the "atual" marker on both profile and server
 * rows.
 */
@Composable
private fun Badge(texto: String) {
    Text(texto, color = CorDestaque, fontSize = 9.sp, fontWeight = FontWeight.Bold,
        modifier = Modifier.clip(RoundedCornerShape(6.dp)).background(CorDestaque.copy(alpha = 0.12f)).padding(horizontal = 6.dp, vertical = 2.dp))
}

/**
 * While carregando is true, clicks are disabled and a small spinner replaces the label, so a
 * repeat tap cannot start the action again.
 */
@Composable
private fun Botao(texto: String, carregando: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    Box(modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(CorDestaque)
        .clickable(enabled = !carregando, onClick = onClick).padding(12.dp), contentAlignment = Alignment.Center) {
        if (carregando) CircularProgressIndicator(Modifier.size(18.dp), color = Color.White, strokeWidth = 2.dp)
        else Text(texto, color = Color.White, fontWeight = FontWeight.Bold)
    }
}

@Composable
private fun CentroLoading(modifier: Modifier = Modifier) {
    Box(modifier, contentAlignment = Alignment.Center) { CircularProgressIndicator(color = CorDestaque) }
}

/**
 * Draws a drawable resource through Icon so it is tinted the same way as the vector icons.
 */
@Composable
private fun ContentDrawable(id: Int, modifier: Modifier, description: String?, tint: Color) {
    Icon(painterResource(id), description, modifier, tint)
}

@Composable
private fun ErroCampo(texto: String, modifier: Modifier = Modifier) {
    Text(texto, color = CorErro, fontSize = 11.sp, modifier = modifier)
}

/**
 * Private overload beside the internal SecaoPerfis. This one takes a single onConcluido, used for
 * saving, switching and adding an access.
 */
@Composable
private fun SecaoPerfis(state: AjustesUiState, model: AjustesViewModel, onConcluido: () -> Unit) {
    // Computed on each composition. If no saved profile matches the active id, the save button
    // treats the access as new.
    val novoAcesso = state.perfilNaoIdentificado
    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(20.dp),
        verticalArrangement = Arrangement.spacedBy(9.dp)
    ) {
        item {
            SubSecaoTitulo("Identifique este acesso")
            Text("Crie um nome para que a playlist salva tenha um perfil definido.",
                color = corTextoSecundario, fontSize = 11.sp, modifier = Modifier.padding(vertical = 14.dp))
            OutlinedTextField(
                value = state.nomePerfilDigitado,
                onValueChange = { model.digitarNomePerfil(it) },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                label = { Text("Nome do perfil") },
                placeholder = { Text("Ex: casa, trabalho...") },
                colors = campos()
            )
            state.erroPerfil?.let { ErroCampo(it, Modifier.padding(top = 8.dp)) }
            // With no matching profile and a live session, a new profile is created from the
            // session. Otherwise the typed name renames the active profile.
            Botao("Salvar acesso", carregando = state.salvandoPerfil, onClick = {
                val prepared = state.acessoPreparado
                if (novoAcesso && prepared != null) {
                    model.salvarNovoAcesso(nomePerfil = state.nomePerfilDigitado, forcar = false, onConcluido = onConcluido)
                } else {
                    model.salvarSenha(nomeInformado = state.nomePerfilDigitado, senhaInformada = "", forcar = false, onConcluido = onConcluido)
                }
            }, modifier = Modifier.padding(top = 14.dp))
        }
        item { SubSecaoTitulo("Seus acessos") }

        // Profile ids must be unique; LazyColumn rejects duplicate keys at runtime.
        items(state.perfis, key = { it.id }) { p ->
            var expandido by remember(p.id) { mutableStateOf(false) }
            // The expanded flag above is remembered by p.id and the item is keyed by id, so the
            // flag stays with its profile when the list reorders.
            Column(
                Modifier.fillMaxWidth()
                    .clip(RoundedCornerShape(14.dp))
                    .background(CorSuperficie)
                    .border(1.dp, Color.White.copy(alpha = 0.02f), RoundedCornerShape(14.dp))
            ) {
                Row(Modifier.fillMaxWidth().padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                    Box(Modifier.size(36.dp).clip(RoundedCornerShape(10.dp)).background(corAcento.copy(alpha = 0.12f)),
                        contentAlignment = Alignment.Center) {
                        // take(1) on an empty name gives an empty string, leaving the avatar blank
                        // rather than failing.
                        Text(p.nome.take(1).uppercase(), color = corAcento, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    }
                    Spacer(Modifier.width(11.dp))
                    Column(Modifier.weight(1f)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(p.nome, color = corTextoPrimario, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                            // The "atual" badge, the switch button's enabled flag and its tint all
                            // compare against the same active id.
                            if (p.id == state.perfilAtivoId) {
                                Spacer(Modifier.width(8.dp))
                                Badge("atual")
                            }
                        }
                        // Credentials are stripped from the server URL before display, and the
                        // line is held to one row.
                        Text(
                            text = "${urlSemCredenciais(p.urlServidor)} · salvo em ${formatarData(p.criadoEm)}",
                            color = corTextoTerciario,
                            fontSize = 10.sp,
                            maxLines = 1
                        )
                    }
                    // The edit fields read one shared set of option values, so each tap reloads
                    // them from this profile before toggling, even when collapsing.
                    IconButton(onClick = { model.carregarOpcoesPerfil(p); expandido = !expandido }) {
                        ContentDrawable(R.drawable.icon_arrow_file_down_24px, Modifier.size(22.dp), "Editar", corTextoSecundario)
                    }
                    // Switching is disabled for the active profile, and the tint follows the same
                    // check so a disabled button looks muted.
                    IconButton(onClick = { model.trocarParaPerfil(p, onConcluido) }, enabled = p.id != state.perfilAtivoId) { Icon(Icons.Filled.Login,
                            contentDescription = "Entrar",
                            tint = if (p.id == state.perfilAtivoId) {
                                corBordaSutil
                            } else {
                                corSucesso
                            },
                            modifier = Modifier.size(22.dp))
                    }

                    // Deletion is gated by one screen-wide flag, so every row, the active one
                    // included, is enabled or disabled together.
                    IconButton(onClick = { model.solicitarRemocaoPerfil(p) }, enabled = state.podeExcluir) { Icon(Icons.Outlined.DeleteOutline,
                            contentDescription = "Excluir",
                            tint = if (state.podeExcluir) {
                                CorErro
                            } else {
                                corBordaSutil
                            },
                            modifier = Modifier.size(22.dp))
                    }
                }
                // Rows expand independently, but every expanded row shows the same held option
                // values, those of the profile whose edit button was tapped last.
                AnimatedVisibility(expandido) {
                    Column(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 8.dp)) {
                        HorizontalDivider(color = corBordaSutil)
                        OutlinedTextField(state.opcoesNomePerfil, { model.editarNomeOpcoesPerfil(it) }, Modifier.fillMaxWidth().padding(top = 10.dp), singleLine = true, label = { Text("Nome") }, colors = campos())
                        OutlinedTextField(state.opcoesUsuarioPerfil, { model.editarUsuarioOpcoesPerfil(it) }, Modifier.fillMaxWidth().padding(top = 8.dp), singleLine = true, label = { Text("Usuário") }, colors = campos())
                        // The password field depends on the current platform, not on this profile,
                        // and appears only for XTREAM.
                        if (state.plataformaAtual == IPTVPlatform.XTREAM) OutlinedTextField(state.opcoesSenhaPerfil, { model.editarSenhaOpcoesPerfil(it) }, Modifier.fillMaxWidth().padding(top = 8.dp), singleLine = true, label = { Text("Senha") }, colors = campos())
                        state.opcoesErroPerfil?.let { ErroCampo(it, Modifier.padding(top = 8.dp)) }
                        // Only the row whose id matches the scheduled operation shows the loading
                        // state, so other rows stay usable.
                        Botao("Salvar opções", carregando = state.operacaoProgramadaId == p.id, onClick = { model.salvarOpcoesPerfil(p, onConcluido) }, modifier = Modifier.padding(top = 10.dp))
                    }
                }
            }
        }

        // Row that starts adding a new access
        item {
            // The same new-access row as the internal profile section, here finishing through
            // onConcluido.
            novoAcessoItem(model, onConcluido)
        }
    }
}

/**
 * Lists saved server URLs. The active row is the one whose URL equals the entry at servidorAtual.
 */
@Composable
private fun SecaoServidoresVariante(state: AjustesUiState, model: AjustesViewModel) {
    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(20.dp)
    ) {
        item {
            SubSecaoTitulo("Trocar de playlist")
            Text("Selecione um servidor salvo para usar na aplicação.",
                color = corTextoSecundario, fontSize = 11.sp, modifier = Modifier.padding(vertical = 12.dp))
        }

        // Rows carry no key, so per-row state follows list position, and the index is unused.
        itemsIndexed(state.servidores) { _, p ->
            val ativo = p.id == state.servidorAtivoId
            // One screen-wide switching flag disables clicks on every row while a switch runs, and
            // the active row is never clickable.
            val carregando = state.trocandoServidor
            Row(
                Modifier.fillMaxWidth()
                    .clip(RoundedCornerShape(11.dp))
                    .background(if (ativo) corAcento.copy(alpha = 0.12f) else CorSuperficie)
                    .clickable(enabled = !ativo && !carregando) { model.trocarServidor(p) }
                    .padding(horizontal = 11.dp, vertical = 9.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(if (ativo) Icons.Filled.Dns else Icons.Outlined.Dns,
                    null, Modifier.size(18.dp), tint = if (ativo) CorDestaque else corTextoTerciario)
                Spacer(Modifier.width(10.dp))
                Column(Modifier.weight(1f)) {
                    Text(p.nome, color = if (ativo) corTextoPrimario else corTextoSecundario,
                        fontSize = 11.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
                    // The first line shows only the host, and this line shows the full URL without
                    // credentials, held to one row.
                    Text(urlSemCredenciais(p.urlServidor), color = corTextoTerciario, fontSize = 8.sp, maxLines = 1)
                }
                // While a switch runs, inactive rows drop the arrow, leaving only the active badge
                // as a marker.
                if (ativo) {
                    Badge("atual")
                } else if (!carregando) {
                    ContentDrawable(R.drawable.icon_arrow_file_down_24px, Modifier.size(16.dp), description = null, tint = corTextoTerciario)
                }
            }
        }
        // The loading indicator is appended after the server list instead of replacing it, so the
        // list stays visible.
        if (state.trocandoServidor) item { CentroLoading(Modifier.fillMaxWidth().padding(30.dp)) }
    }
}

/**
 * Internal so the other profile section can reuse it. It emits a spacer and a row directly, so
 * callers place it inside a lazy item. A tap hands onConcluido to prepararNovoAcesso.
 */
@Composable
internal fun novoAcessoItem(model: AjustesViewModel, onConcluido: () -> Unit) {
    Spacer(Modifier.height(8.dp))
    Row(
        Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(CorDestaque.copy(alpha = 0.1f))
            .border(1.dp, CorDestaque.copy(alpha = 0.3f), RoundedCornerShape(14.dp))
            .clickable { model.prepararNovoAcesso(onConcluido) }
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(Icons.Filled.Add, null, Modifier.size(19.dp), tint = CorDestaque)
        Spacer(Modifier.width(11.dp))
        Text("Adicionar outro acesso", color = CorDestaque, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
    }
}
