/*
 * Orders EPG listings by start timestamp read as a Long. A missing or non-numeric value counts as
 * 0, so those listings sort first.
 */
package com.cylario.iptvplayer

import kotlin.comparisons.compareValues

class EpgStartTimestampComparator : Comparator<EpgListing> {
    override fun compare(o1: EpgListing, o2: EpgListing): Int {
        val timestamp1 = o1.startTimestamp?.toLongOrNull() ?: 0L
        val timestamp2 = o2.startTimestamp?.toLongOrNull() ?: 0L
        return compareValues(timestamp1, timestamp2)
    }
}
