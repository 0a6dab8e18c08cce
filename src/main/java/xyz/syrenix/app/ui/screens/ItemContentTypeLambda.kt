/*
 * Adapts a per-exam content-type function into an index lookup; out-of-range indices throw from
 * the list.
 */
package xyz.syrenix.app.ui.screens

import xyz.syrenix.app.data.local.LiveExamEntity

internal class ItemContentTypeLambda(private val contentType: (LiveExamEntity) -> Any?, private val items: List<LiveExamEntity>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])

}
