/*
 * Holds one saved server login, with a random UUID id by default.
 */
package com.cylario.iptvplayer

import java.util.UUID

data class Perfil(
    val id: String = UUID.randomUUID().toString(),
    val nome: String,
    val servidor: String,
    val usuario: String,
    val senha: String,
    val indiceDns: Int = 0
)
