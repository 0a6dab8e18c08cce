package xyz.syrenix.app.ui.screens

import xyz.syrenix.app.data.remote.LiveExamQuestionDto

// Question items share a single (null) content type.
@Suppress("unused")
internal val LiveExamItemContentType = { items: List<LiveExamQuestionDto> ->
    { index: Int ->
        val dto = items[index]
        // Every index returns null, so all question items share one reuse pool.
        null
    }
}
