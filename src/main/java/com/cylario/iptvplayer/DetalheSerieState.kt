/*
 * Holds one immutable snapshot of a series detail view, with episodes grouped by season key
 * alongside watched and progress data.
 */
package com.cylario.iptvplayer

data class DetalheSerieState(
    val carregando: Boolean = true,
    val erro: String? = null,
    val nome: String = "",
    val capa: String? = null,
    val fundo: String? = null,
    val sinopse: String = "",
    val elenco: String = "",
    val genero: String = "",
    val ano: String = "",
    val temporadas: List<String> = emptyList(),
    val temporadaSelecionada: String? = null,
    val episodios: Map<String, List<Episode>> = emptyMap(),
    val favorito: Boolean = false,
    val temContinuar: Boolean = false,
    val assistidos: Set<String> = emptySet(),
    val progressos: Map<String, Long> = emptyMap()
) {
    /**
     * A null selected season or a season key missing from the map yields an empty list, never
     * null.
     */
    val episodiosDaTemporada: List<Episode>
        get() = episodios[temporadaSelecionada].orEmpty()
}
