/*
 * Models one multiple-choice question as sent by the server, with four answer texts, the correct
 * answer and an explanation.
 */
package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

/**
 * No parameter has a default, so Gson skips the constructor and a missing id or chapter_id reads
 * as 0.
 */
data class McqDto(
    val id: Int,
    val question: String?,
    val answer1: String?,
    val answer2: String?,
    val answer3: String?,
    val answer4: String?,
    @SerializedName("correct_answer")
    val correctAnswer: String?,
    val explanation: String?,
    @SerializedName("chapter_id")
    val chapterId: Int,
    @SerializedName("updated_at")
    val updatedAt: String?,
)
