package xyz.syrenix.app.ui.screens

class ItemsIndexedContentTypeFunction(
    private val items: List<*>
) : (Int) -> Any? {
    // Items have no content type
    override fun invoke(i: Int): Any? {
        // The item is still read, so an out-of-range i throws here.
        items[i]
        return null
    }
}
