/*
 * Three constants with no fields or methods, in the order LIVE, FILME, SERIE.
 */
package com.cylario.iptvplayer

enum class TipoConteudo { LIVE, FILME, SERIE }
