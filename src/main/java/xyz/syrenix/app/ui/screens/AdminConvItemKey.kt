package xyz.syrenix.app.ui.screens

/** Maps an item index to the key of the admin conversation at that index. */
internal class AdminConvItemKey(private val key: Function1<Any?, Any>, private val items: List<Any?>) :
    Function1<Int, Any> {
    /**
     * The index must be within items, or the list lookup throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
