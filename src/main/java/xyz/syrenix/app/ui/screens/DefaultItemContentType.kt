package xyz.syrenix.app.ui.screens

/**
 * Default `contentType` for lazy `items` calls: no content type for any item.
 */
internal object DefaultItemContentType : (Any) -> Any? {
    /**
     * Matches the lazy `items` default, which also returns null for every item.
     */
    override fun invoke(item: Any) = null
}
