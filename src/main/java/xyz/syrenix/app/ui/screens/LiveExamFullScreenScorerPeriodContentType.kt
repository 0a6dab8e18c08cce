/*
 * Returns contentType applied to the item at the given index in items.
 */
package xyz.syrenix.app.ui.screens

class LiveExamFullScreenScorerPeriodContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
