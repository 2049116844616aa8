/*
 * Immutable snapshot of settings-screen state: profiles, server choice, parental configuration and
 * per-list categories, with flags marking work in progress.
 */
package com.cylario.iptvplayer

/**
 * Every field has a default, so AjustesUiState() is a valid starting state; servidorAtual starts
 * at 0 even while servidores is empty.
 */
data class AjustesUiState(
    val perfis: List<Perfil> = emptyList(), val perfilAtivo: String? = null,
    val servidores: List<String> = emptyList(), val servidorAtual: Int = 0,
    val trocandoServidor: Boolean = false, val mensagem: String? = null,
    // Configuração parental
    val parental: ConfigParental = ConfigParental(),
    val parentalCarregado: Boolean = false,
    // Categorias de cada lista
    val categoriasCanais: List<Category> = emptyList(),
    val categoriasFilmes: List<Category> = emptyList(),
    val categoriasSeries: List<Category> = emptyList(),
    val carregandoCategorias: Boolean = false
)
