/*
 * Maps an index to the key function's result for the element of items at that index.
 */
package xyz.syrenix.app.ui.screens

/** Key provider for the subject chip items, looked up by index */
class ChipItemsKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key.invoke(items[index])
    }
}
