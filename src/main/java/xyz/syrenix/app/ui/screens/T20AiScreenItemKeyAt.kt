package xyz.syrenix.app.ui.screens

import xyz.syrenix.app.data.remote.T20AiMessageDto

/**
 * Maps a list index to the lazy-list key of the item at that index.
 */
internal class T20AiScreenItemKeyAt(
    private val key: (Any) -> Any,
    private val items: List<T20AiMessageDto>
) {
    /**
     * index must be in range; the key comes from the message at that position.
     */
    operator fun invoke(index: Int) = key(items[index])
}
