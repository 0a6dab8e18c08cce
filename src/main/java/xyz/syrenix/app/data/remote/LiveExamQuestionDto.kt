/*
 * Holds one live exam question and four nullable answer texts.
 */
package xyz.syrenix.app.data.remote

data class LiveExamQuestionDto(
    val id: Int,
    val question: String?,
    val answer1: String?,
    val answer2: String?,
    val answer3: String?,
    val answer4: String?
)
