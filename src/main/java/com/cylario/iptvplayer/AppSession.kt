package com.cylario.iptvplayer

import android.content.Context
import kotlinx.coroutines.runBlocking

/** Gerencia a sessão atual e dá acesso ao repositório para todas as telas. */
object AppSession {
    private var appContext: Context? = null
    var forcarTelaLogin = false

    private var _repo: IptvRepository? = null
    val repository: IptvRepository?
        get() {
            if (_repo == null) {
                // Sem sessão em memória — recarrega do disco
                if (current == null && appContext != null) {
                    current = runCatching {
                        // Blocks the caller during the disk read; any failure yields null.
                        runBlocking {
                            SessionManager(appContext!!).getSession()
                        }
                    }.getOrNull()
                }
                val s = current ?: return null
                _repo = IptvRepository(s)
            }
            return _repo
        }

    var current: Session? = null
        set(value) {
            field = value
            // Clears the cached repository so the next read rebuilds it from this session; null
            // makes that read reload from disk.
            _repo = null
        }

    /** Chamar uma vez no início para permitir recarregar a sessão do disco. */
    fun init(context: Context) {
        if (appContext == null) appContext = context.applicationContext
    }
}
