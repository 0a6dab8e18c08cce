/*
 * Maps a list index to a content type by applying contentType to the chapter item at that index.
 */
package xyz.syrenix.app.ui.screens

class SearchChapterItemContentType(
    private val contentType: (Any) -> Any,
    private val items: List<Any>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        val item = items[index]
        return contentType(item)
    }
}
