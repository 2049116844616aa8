package com.cylario.iptvplayer

/**
 * Every server item gets the same null content type.
 */
class SecaoServidoresContentType(
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The item is only read so that an out-of-range index still fails; no content type is used.
        items[index]
        return null
    }
}
