/*
 * Gives a null content type for every question index, and throws on an out-of-range index.
 */
package xyz.syrenix.app.ui.screens

import xyz.syrenix.app.data.local.McqQuestionEntity

internal class McqCardItemType(val items: List<McqQuestionEntity>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return null
    }
}
