/*
 * Turns a per-item content-type function into a lookup by list index.
 */
package xyz.syrenix.app.ui.screens

import kotlin.jvm.internal.Lambda

class ItemContentTypeSelector(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : Lambda<Any?>(1), (Int) -> Any? {
    /**
     * An out-of-range index throws from the list access.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
