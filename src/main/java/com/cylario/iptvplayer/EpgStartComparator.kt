/*
 * Orders EPG listings by start timestamp read as a number; missing or non-numeric timestamps count
 * as zero.
 */
package com.cylario.iptvplayer

private class EpgStartComparator : Comparator<EpgListing> {

    override fun compare(o1: EpgListing, o2: EpgListing): Int {
        val a = o1.startTimestamp?.toLongOrNull() ?: 0L
        val b = o2.startTimestamp?.toLongOrNull() ?: 0L
        return compareValues(a, b)
    }
}
