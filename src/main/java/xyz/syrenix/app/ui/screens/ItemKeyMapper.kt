package xyz.syrenix.app.ui.screens

// Maps a list index to the key of the item at that index
class ItemKeyMapper<T>(
    private val key: Function1<T, Any>,
    private val items: List<T>,
) : Function1<Int, Any?> {
    /**
     * index must lie within items; each returned key should be unique in the list.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
