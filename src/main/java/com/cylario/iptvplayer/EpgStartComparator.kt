package com.cylario.iptvplayer

private class EpgStartComparator<T> : Comparator<T> {

    override fun compare(o1: T, o2: T): Int {
        // A missing or non-numeric start time counts as 0, so that listing sorts first.
        val a = (o1 as EpgListing).startTimestamp?.toLongOrNull() ?: 0L
        val b = (o2 as EpgListing).startTimestamp?.toLongOrNull() ?: 0L
        return compareValues(a, b)
    }
}
