/*
 * Holds one question-bank question parsed by Gson, with four answer texts and a correct_answer
 * string; no parameter has a default, so missing keys get no Kotlin defaults.
 */
package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

data class QbQuestionDto(
    val id: Int,
    val title: String?,
    val html: String?,
    val question: String?,
    val answer1: String?,
    val answer2: String?,
    val answer3: String?,
    val answer4: String?,
    @SerializedName("correct_answer")
    val correctAnswer: String?,
    val explanation: String?,
    @SerializedName("question_bank_id")
    val questionBankId: Int,
    @SerializedName("updated_at")
    val updatedAt: String?,
)
