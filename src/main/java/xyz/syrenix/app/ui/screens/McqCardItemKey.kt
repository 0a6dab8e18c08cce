/*
 * Wraps a key function of index and question so it needs only the index.
 */
package xyz.syrenix.app.ui.screens

import xyz.syrenix.app.data.local.McqQuestionEntity

internal class McqCardItemKey(
    val key: (Int, McqQuestionEntity) -> Any,
    val items: List<McqQuestionEntity>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key.invoke(index, items[index])
}
