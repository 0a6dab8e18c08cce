package xyz.syrenix.app.ui.screens

/** Maps an item index to the content type of the admin conversation at that index. */
internal class AdminConvContentType(private val contentType: Function1<Any?, Any?>, private val items: List<Any?>) :
    Function1<Int, Any?> {
    /**
     * The index must be within items, or the list lookup throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
