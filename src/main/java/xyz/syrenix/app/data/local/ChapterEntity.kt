package xyz.syrenix.app.data.local

/**
 * Belongs to a subject via subjectId; its content flags are independent Booleans.
 */
data class ChapterEntity(
    val id: Int,
    val name: String,
    val slug: String,
    val description: String?,
    val mcq: Boolean,
    val modelTest: Boolean,
    val liveExam: Boolean,
    val questionBank: Boolean,
    val notes: Boolean,
    val subjectId: Int
)
