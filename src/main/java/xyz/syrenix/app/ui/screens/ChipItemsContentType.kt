/*
 * Maps an index to the content-type function's result for the element of items at that index; an
 * index outside items throws.
 */
package xyz.syrenix.app.ui.screens

/** Content type provider for the subject chip items, looked up by index */
class ChipItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
