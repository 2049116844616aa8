package com.cylario.iptvplayer

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

private val Context.perfisStore: DataStore<Preferences> by preferencesDataStore(name = "iptv_perfis")

fun chaveCategoria(aba: Aba, categoriaId: String?): String =
    "${aba.name}:${categoriaId ?: "todos"}"
