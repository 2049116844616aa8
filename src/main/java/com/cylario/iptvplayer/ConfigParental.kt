package com.cylario.iptvplayer

/**
 * Configuracao do controle parental: se esta ativo, a senha e as
 * subcategorias bloqueadas.
 */
data class ConfigParental(
    val ativo: Boolean = false,
    val senha: String = "",
    val bloqueadas: Set<String> = emptySet(),
)
