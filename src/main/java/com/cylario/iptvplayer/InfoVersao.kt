/*
 * Gson maps the snake_case JSON keys onto these version fields; every field has a default, so
 * absent keys leave false, 0 or an empty string.
 */
package com.cylario.iptvplayer

import com.google.gson.annotations.SerializedName

data class InfoVersao(
    @SerializedName("tem_atualizacao")   val temAtualizacao: Boolean = false,
    @SerializedName("versao_codigo")     val versaoCodigo: Int = 0,
    @SerializedName("versao_nome")       val versaoNome: String = "",
    @SerializedName("apk_url")           val apkUrl: String = "",
    @SerializedName("obrigatoria")       val obrigatoria: Boolean = false
)
