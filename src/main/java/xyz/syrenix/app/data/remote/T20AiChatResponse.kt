/*
 * Holds a chat reply that Gson fills from JSON, mapping snake_case keys to these properties.
 */
package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

/**
 * Because every parameter has a default, Kotlin also generates a no-argument constructor; messages
 * has no annotation, so it reads the JSON key "messages".
 */
data class T20AiChatResponse(
    @SerializedName("conversation_id") val conversationId: Int = 0,
    @SerializedName("assigned_teacher_name") val assignedTeacherName: String = "T20 টিচার টিম",
    @SerializedName("has_pending_review") val hasPendingReview: Boolean = false,
    @SerializedName("pending_review_count") val pendingReviewCount: Int = 0,
    @SerializedName("can_moderate") val canModerate: Boolean = false,
    val messages: List<T20AiMessageDto> = emptyList()
)
