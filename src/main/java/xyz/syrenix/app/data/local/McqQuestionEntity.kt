package xyz.syrenix.app.data.local

/**
 * Multiple-choice question with exactly four answer slots; explanation and updatedAt may be null.
 */
data class McqQuestionEntity(
    val id: Int,
    val question: String,
    val answer1: String,
    val answer2: String,
    val answer3: String,
    val answer4: String,
    val correctAnswer: String,
    val explanation: String?,
    val chapterId: Int,
    val updatedAt: String?
)
