package com.cylario.iptvplayer

/** Ícone escolhível (id, título e URL da imagem) mostrado pela GradeIcones. */
data class AvatarApp(
    val id: String,
    val titulo: String,
    val icone: String
)
