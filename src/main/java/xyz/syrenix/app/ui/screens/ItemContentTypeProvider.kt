/*
 * Maps a list index to its item's content type through the given function.
 */
package xyz.syrenix.app.ui.screens

internal class ItemContentTypeProvider(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? {
        return contentType(items[p1])
    }
}
