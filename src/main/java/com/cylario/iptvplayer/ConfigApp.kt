/*
 * Settings record mapped by Gson from snake_case JSON keys. Because every parameter has a default,
 * Kotlin emits a no-argument constructor, so any key absent from the JSON keeps the value given
 * here.
 */
package com.cylario.iptvplayer

import com.google.gson.annotations.SerializedName

data class ConfigApp(
    @SerializedName("nome_app") val nomeApp: String = "PlayerSync",
    @SerializedName("logo_url") val logoUrl: String = "",
    @SerializedName("usar_dns_fixo") val usarDnsFixo: Boolean = false,
    @SerializedName("dns_lista") val dnsLista: List<String> = emptyList(),
    @SerializedName("carrossel_ativo") val carrosselAtivo: Boolean = true,
    @SerializedName("mostrar_novidades") val mostrarNovidades: Boolean = true,
    @SerializedName("cor_destaque") val corDestaque: String = "#00D4FF",
    @SerializedName("cor_destaque2") val corDestaque2: String = "#7B2FFF",
    @SerializedName("aviso_login") val avisoLogin: String = "",
    @SerializedName("video_url") val videoUrl: String = ""
)
