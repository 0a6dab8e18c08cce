/*
 * Wraps a key function of index and label so it needs only the index.
 */
package xyz.syrenix.app.ui.screens

internal class McqFilterItemKey(
    val key: (Int, String) -> Any,
    val items: List<String>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key.invoke(index, items[index])
}
