package com.cylario.iptvplayer

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * DataStore de preferências que guarda o modelo escolhido.
 */
internal val Context.modeloStore: DataStore<Preferences> by preferencesDataStore(
    name = "modelo_app",
)
