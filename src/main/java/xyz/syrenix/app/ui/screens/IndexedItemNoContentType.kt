package xyz.syrenix.app.ui.screens

// Items have no content type; the lookup only checks that the index exists.
internal class IndexedItemNoContentType(
    private val items: List<Any?>,
) : ((Int) -> Any?) {
    override operator fun invoke(index: Int): Any? {
        // An out-of-range index throws here before null is returned.
        items[index]
        return null
    }
}
