/*
 * Persists the chosen interface model as an int preference. The flow maps each stored id to a
 * model, giving PADRAO when none is saved or the id is unknown. definir writes the id, which the
 * flow then emits.
 */
package com.cylario.iptvplayer

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class ModeloManager(private val context: Context) {

    val modeloFlow: Flow<ModeloApp> = context.modeloStore.data
        .map { prefs -> ModeloApp.porId(prefs[KEY_MODELO] ?: ModeloApp.PADRAO.id) }

    suspend fun modelo(): ModeloApp = modeloFlow.first()

    suspend fun definir(modelo: ModeloApp) {
        context.modeloStore.edit { it[KEY_MODELO] = modelo.id }
    }

    companion object {
        private val KEY_MODELO = intPreferencesKey("modelo_escolhido")
    }
}
