/*
 * Turns an item-based contentType function into an index-based one by reading items[index] first.
 */
package xyz.syrenix.app.ui.screens

import xyz.syrenix.app.data.remote.T20AiMessageDto

internal class T20AiScreenContentTypeAt(
    private val contentType: (T20AiMessageDto) -> Any?,
    private val items: List<T20AiMessageDto>
) {
    operator fun invoke(index: Int) = contentType(items[index])
}
