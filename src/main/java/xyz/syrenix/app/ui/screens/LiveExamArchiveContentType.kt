package xyz.syrenix.app.ui.screens

import xyz.syrenix.app.data.remote.LiveExamDto

// Maps a lazy list index to the content type of the item at that index
class LiveExamArchiveContentType(
    private val contentType: (LiveExamDto) -> Any?,
    private val items: List<LiveExamDto>
) : (Int) -> Any? {
    /**
     * Items with equal content types can reuse each other's compositions. Null means untyped.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
