package com.cylario.iptvplayer

/**
 * Modelo de interface escolhido; [porId] devolve [PADRAO] para ids desconhecidos.
 */
enum class ModeloApp(val id: Int) {
    /**
     * These ids are what gets saved, so changing one changes how saved choices are read.
     */
    PADRAO(1),
    MODERNO(2);

    companion object {
        fun porId(id: Int): ModeloApp =
            entries.find { it.id == id } ?: PADRAO
    }
}
