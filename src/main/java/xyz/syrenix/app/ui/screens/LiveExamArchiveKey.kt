package xyz.syrenix.app.ui.screens

import xyz.syrenix.app.data.remote.LiveExamDto

// Maps a lazy list index to the key of the item at that index
class LiveExamArchiveKey(
    private val key: (LiveExamDto) -> Any,
    private val items: List<LiveExamDto>
) : (Int) -> Any {
    /**
     * Keys must be unique across items, because Compose lazy lists reject duplicate keys.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
