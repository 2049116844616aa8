/*
 * Key function that ignores its argument and always returns null.
 */
package com.cylario.iptvplayer

private object NullItemKey : (Any?) -> Any?{
    override fun invoke(item: Any?): Any? {
        return null
    }  
}
