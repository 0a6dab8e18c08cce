/*
 * Returns null for every chip item, so no content type is reported.
 */
package xyz.syrenix.app.ui.screens

/** No content type for the subject chip items */
object ChipItemsNoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
