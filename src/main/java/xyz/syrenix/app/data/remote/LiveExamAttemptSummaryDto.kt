/*
 * Summarises one live exam attempt's score and answer counts, with Gson mapping the snake_case
 * keys.
 */
package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to zero or false; score and negativeDeduction are Double and can hold
 * fractions, while counts and timeTaken are whole Int values.
 */
data class LiveExamAttemptSummaryDto(
    val id: Int = 0,
    val score: Double = 0.0,
    @SerializedName("total_questions") val totalQuestions: Int = 0,
    @SerializedName("correct_answers") val correctAnswers: Int = 0,
    @SerializedName("wrong_answers") val wrongAnswers: Int = 0,
    @SerializedName("skipped_questions") val skippedQuestions: Int = 0,
    @SerializedName("time_taken") val timeTaken: Int = 0,
    @SerializedName("is_omr") val isOmr: Boolean = false,
    val passed: Boolean = false,
    @SerializedName("negative_deduction") val negativeDeduction: Double = 0.0
)
