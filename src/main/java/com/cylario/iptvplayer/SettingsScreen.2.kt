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

// A variant of the profiles and servers sections, written for a model this project does not
// have (a name typed for the current access, per-profile options to edit, IPTVPlatform, server
// records with id, name and URL). Nothing calls it: SettingsScreen uses SecaoPerfis of
// SettingsScreenKt.kt and SecaoServidores of SecaoServidores.kt. It is kept as written but out of
// the build; its "add another access" row is novoAcessoItem below, which both use.
/*
@Composable
private fun SecaoPerfis(state: AjustesUiState, model: AjustesViewModel, onConcluido: () -> Unit) {
    val new = state.perfilNaoIdentificado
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
            Botao("Salvar acesso", carregando = state.salvandoPerfil, onClick = {
                val prepared = state.acessoPreparado
                if (new && prepared != null) {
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
            novoAcessoItem(model, onConcluido)
        }
    }
}

@Composable
private fun SecaoServidores(state: AjustesUiState, model: AjustesViewModel) {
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
