package xyz.syrenix.app.ui.screens

// Maps a list index to the key of the item at that index.
class SearchMcqItemKey(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        // index must lie in 0 until items.size, else IndexOutOfBoundsException.
        val item = items[index]
        return key(item)
    }
}
