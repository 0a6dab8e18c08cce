/*
 * Turns a key function over (index, block) into an index-only one, looking the block up in items.
 */
package xyz.syrenix.app.ui.screens

internal class ItemsIndexedKeyLambda(
    private val key: (Int, HtmlFieldBlock) -> Any,
    private val items: List<HtmlFieldBlock>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
