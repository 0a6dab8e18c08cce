package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

/**
 * One reviewed question of a live-exam result or of the favourites list.
 */
data class LiveExamResultQuestionDto(
    val id: Int = 0,
    val question: String? = null,
    val answer1: String? = null,
    val answer2: String? = null,
    val answer3: String? = null,
    val answer4: String? = null,
    @SerializedName("correct_answer") val correctAnswer: String? = null,
    val explanation: String? = null,
    @SerializedName("selected_answer") val selectedAnswer: String? = null,
    @SerializedName("is_favourite") val isFavourite: Boolean = false,
    val correction: LiveExamCorrectionHintDto? = null,
)
