/*
 * Adapts a per-exam key function into an index lookup; indices must be valid for items.
 */
package xyz.syrenix.app.ui.screens

import xyz.syrenix.app.data.local.LiveExamEntity

internal class ItemKeyLambda(private val key: (LiveExamEntity) -> Any, private val items: List<LiveExamEntity>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
