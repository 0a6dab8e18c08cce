/*
 * Looks up the item at an index and returns contentType of that item.
 */
package xyz.syrenix.app.ui.screens

class LiveExamFullScreenMeritEntryContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
