/*
 * Adapts a key function of index and item into a lookup by index alone.
 */
package xyz.syrenix.app.ui.screens

internal class IndexedItemKey(
    private val key: ((index: Int, item: Any?) -> Any),
    private val items: List<Any?>,
) : ((Int) -> Any) {
    override operator fun invoke(index: Int): Any = key(index, items[index])
}
