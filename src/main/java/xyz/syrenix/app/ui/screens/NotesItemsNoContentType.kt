/*
 * Returns null for every item, so no content type is ever reported.
 */
package xyz.syrenix.app.ui.screens

/** No content type for the notes list items */
object NotesItemsNoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
