/*
 * Maps a list index to the key the given function gives that item.
 */
package xyz.syrenix.app.ui.screens

internal class ItemKey(
    private val key: ((item: Any?) -> Any),
    private val items: List<Any?>,
) : ((Int) -> Any) {
    override operator fun invoke(index: Int): Any = key(items[index])
}
