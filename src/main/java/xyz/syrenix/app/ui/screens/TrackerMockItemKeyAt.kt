package xyz.syrenix.app.ui.screens

/** Resolves the key of the item at a given index. */
private class TrackerMockItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * index must lie within items, otherwise items[index] throws.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
