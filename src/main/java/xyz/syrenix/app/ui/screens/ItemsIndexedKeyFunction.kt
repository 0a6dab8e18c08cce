/*
 * Builds a row key by passing the position and its item to key.
 */
package xyz.syrenix.app.ui.screens

class ItemsIndexedKeyFunction(
    private val key: (Int, Any?) -> Any,
    private val items: List<*>
) : (Int) -> Any {

    override fun invoke(i: Int): Any {
        return key(i, items[i])
    }
}
