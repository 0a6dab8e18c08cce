/*
 * Gives a null content type for every filter index in range.
 */
package xyz.syrenix.app.ui.screens

internal class McqFilterItemType(val items: List<String>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return null
    }
}
