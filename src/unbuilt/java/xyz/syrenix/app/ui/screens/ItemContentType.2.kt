package xyz.syrenix.app.ui.screens

/** Maps an item index to the content type of the item at that index. */
internal class ItemContentType(private val contentType: Function1<Any?, Any?>, private val chunked: List<Any?>) :
    Function1<Int, Any?> {
    /**
     * The index must be within chunked, or the list lookup throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? {
        return contentType(chunked[index])
    }
}
