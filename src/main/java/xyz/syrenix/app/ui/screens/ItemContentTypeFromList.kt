/*
 * Turns an item-based content-type function into one that takes a list index.
 */
package xyz.syrenix.app.ui.screens

class ItemContentTypeFromList(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<*>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
