package xyz.syrenix.app.data.local

/**
 * A user's attempt state for a question.
 */
data class UserAttemptEntity(
    val sourceType: String,
    val questionId: Int,
    val chapterId: Int = 0,
    val selectedAnswer: String?,
    val status: String,
    val bookmarked: Boolean = false,
    val updatedAtMs: Long = System.currentTimeMillis(),
)
