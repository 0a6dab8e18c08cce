/*
 * Maps a list index to the content type the given function assigns that item.
 */
package xyz.syrenix.app.ui.screens

internal class ItemContentType(
    private val contentType: ((item: Any?) -> Any?),
    private val items: List<Any?>,
) : ((Int) -> Any?) {
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
