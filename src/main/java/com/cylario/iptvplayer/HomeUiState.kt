/*
 * Holds the whole home screen state as one immutable value; every field has a default, so
 * HomeUiState() is the starting state.
 */
package com.cylario.iptvplayer

/**
 * As a data class it gets copy and equals, so changing any field yields a new, unequal instance.
 */
data class HomeUiState(
    val aba: Aba = Aba.INICIO,
    val categorias: List<Category> = emptyList(),
    val categoriaSelecionada: String? = null,
    val mostrandoFavoritosCategoria: Boolean = false,
    val itens: List<ItemGrade> = emptyList(),
    val carregandoCategorias: Boolean = false,
    val carregandoItens: Boolean = false,
    val erro: String? = null,
    val busca: String = "",
    val favoritos: List<ItemFavorito> = emptyList(),
    val emAndamento: List<ItemEmAndamento> = emptyList(),
    val sidebarAberta: Boolean = true,
    val conta: UserInfo? = null,
    val carregandoConta: Boolean = false,
    val bloqueadas: Set<String> = emptySet(),
    val pedindoSenha: String? = null
)
