package xyz.syrenix.app.data.local

/**
 * Wrong-answer card kept for review.
 */
data class MistakeCardEntity(
    val cardKey: String,
    val sourceType: String,
    val sourceLabel: String,
    val subjectId: Int = 0,
    val chapterId: Int = 0,
    val questionHtml: String,
    val answer1: String,
    val answer2: String,
    val answer3: String,
    val answer4: String,
    val correctAnswer: String,
    val explanationHtml: String? = null,
    val lastWrongAnswer: String? = null,
    val mastered: Boolean = false,
    val updatedAtMs: Long = System.currentTimeMillis()
)
