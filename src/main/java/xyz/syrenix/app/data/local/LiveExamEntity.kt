package xyz.syrenix.app.data.local

/**
 * omrMinutes, attendeeCount, hasAttempted and hasCorrections default to zero or false, so callers
 * may omit them.
 */
data class LiveExamEntity(
    val id: Int,
    val topic: String,
    val slug: String,
    val description: String?,
    val marks: Int,
    val passingMarks: Int,
    val negativeMarks: Int,
    val duration: Int,
    val omrMinutes: Int = 0,
    val liveAt: String?,
    val subjectId: Int,
    val questionsCount: Int,
    val attendeeCount: Int = 0,
    val hasAttempted: Boolean = false,
    val hasCorrections: Boolean = false,
    val isHtml: Boolean,
)
