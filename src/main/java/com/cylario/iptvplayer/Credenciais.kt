package com.cylario.iptvplayer

import com.google.gson.annotations.SerializedName

// ── Estruturas ───────────────────────────────────────────────────────────────
internal data class Credenciais(
    @SerializedName("dominio")    val dominio:    String = "",
    @SerializedName("token")      val token:      String = "",
    @SerializedName("nome_app")   val nomeApp:    String = "",
)
