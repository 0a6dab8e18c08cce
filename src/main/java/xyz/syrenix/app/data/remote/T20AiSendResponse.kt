/*
 * Holds the server's reply to a student's sent message, which Gson maps through the snake_case
 * names given in @SerializedName.
 */
package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

data class T20AiSendResponse(
    val ok: Boolean = true,
    val message: String? = null,
    @SerializedName("student_message") val studentMessage: T20AiMessageDto? = null,
    @SerializedName("has_pending_review") val hasPendingReview: Boolean = true
)
