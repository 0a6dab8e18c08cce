package xyz.syrenix.app.ui.screens

import xyz.syrenix.app.data.remote.LiveExamQuestionDto

// Maps a list index to the item key supplied for the indexed question list.
@Suppress("unused")
internal val LiveExamItemKey =
    fun(key: (Int, LiveExamQuestionDto) -> Any, items: List<LiveExamQuestionDto>) =
        { index: Int -> key(index, items[index]) }
