package xyz.syrenix.app.data.remote

/**
 * The wrong answers of the student's live exams.
 */
data class LiveExamMistakesResponse(
    val questions: List<LiveExamResultQuestionDto> = emptyList(),
)
