package xyz.syrenix.app.ui.screens

/**
 * One item in the flashcard review deck. [idKey] identifies the underlying
 * question.
 */
data class FlashcardItem(
    val idKey: String,
    val sourceType: String,
    val sourceLabel: String,
    val questionHtml: String,
    val answer1: String,
    val answer2: String,
    val answer3: String,
    val answer4: String,
    val correctAnswer: String,
    val explanationHtml: String?,
    /** Last wrong option text, or null if none. */
    val lastWrongAnswer: String? = null,
    /** Original MCQ question ID, or null if none. */
    val mcqQuestionId: Int? = null,
    /** Chapter ID. 0 = unknown. */
    val chapterId: Int = 0,
    /** Key for mistake-card scheduling, or null if the item has none. */
    val mistakeCardKey: String? = null,
)
