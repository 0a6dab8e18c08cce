/*
 * Describes one wrongly answered question, carried in the wrongQuestions list of the mock submit
 * response.
 */
package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

/**
 * correctAnswer defaults to an empty string, while the question, answer, explanation and
 * selected-answer texts may be null.
 */
data class TrackerMockWrongQuestionDto(
    val id: Int = 0,
    @SerializedName("chapter_id") val chapterId: Int = 0,
    val question: String? = null,
    val answer1: String? = null,
    val answer2: String? = null,
    val answer3: String? = null,
    val answer4: String? = null,
    @SerializedName("correct_answer") val correctAnswer: String = "",
    val explanation: String? = null,
    @SerializedName("selected_answer") val selectedAnswer: String? = null,
)
