/*
 * Holds one model test question with four nullable answer texts; id and modelTestId have no
 * defaults, so every construction must supply them.
 */
package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

data class ModelTestQuestionDto(
    val id: Int,
    val question: String?,
    val answer1: String?,
    val answer2: String?,
    val answer3: String?,
    val answer4: String?,
    @SerializedName("correct_answer") val correctAnswer: String?,
    val explanation: String?,
    @SerializedName("model_test_id") val modelTestId: Int
)
