package xyz.syrenix.app.ui.screens

import kotlin.jvm.internal.Lambda

// Maps a lazy list index to the key of the item at that index.
internal class KeyMappingLambda(private val key: Function1<Any?, Any>, private val items: List<Any?>) : Lambda<Any>(1), Function1<Int, Any> {
    /**
     * index must lie within items, or the list access throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
