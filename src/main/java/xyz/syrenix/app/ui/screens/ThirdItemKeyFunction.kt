/*
 * Adapts a per-item key lambda into an index lookup over items.
 */
package xyz.syrenix.app.ui.screens

class ThirdItemKeyFunction(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
