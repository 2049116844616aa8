package com.cylario.iptvplayer

import android.content.Context

/**
 * Stand-in, not the real thing: the original decoder of the app's protected credentials file is
 * not part of this code, and by this project's rule nothing here decodes it. [decifrar] always
 * answers null, so ConfigRemota ends on its no-credentials path and the app keeps its defaults.
 */
internal object SegurancaConfig {
    /** No interception check is made here. */
    fun trafegoInterceptado(): Boolean = false

    /** Decodes nothing: always null. */
    @Suppress("UNUSED_PARAMETER")
    fun decifrar(context: Context, arquivo: String): String? = null
}
