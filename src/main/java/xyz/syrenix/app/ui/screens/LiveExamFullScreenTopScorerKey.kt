/*
 * Maps an index to its item, then to that item's key.
 */
package xyz.syrenix.app.ui.screens

class LiveExamFullScreenTopScorerKey(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
