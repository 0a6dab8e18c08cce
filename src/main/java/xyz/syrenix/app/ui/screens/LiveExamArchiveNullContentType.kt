package xyz.syrenix.app.ui.screens

// Default content type for lazy items: no content type for any item
object LiveExamArchiveNullContentType : (Any?) -> Nothing? {
    /**
     * Returning null for every item groups all items under one content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
