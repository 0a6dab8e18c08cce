package xyz.syrenix.app.ui.screens

/** Maps an item index to the key of the item at that index. */
internal class ItemKey(private val key: Function1<Any?, Any>, private val chunked: List<Any?>) : Function1<Int, Any> {
    /**
     * The index must be within chunked, or the list lookup throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any {
        return key(chunked[index])
    }
}
