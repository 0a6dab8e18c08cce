package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so Gson creates instances through the no-arg constructor: a key
 * missing from the JSON keeps the default shown. Unannotated fields match keys by property name.
 * Numbers inside meta arrive as Double, so 3 reads as 3.0.
 */
data class T20AiMessageDto(
    val id: Int = 0,
    @SerializedName("conversation_id") val conversationId: Int = 0,
    @SerializedName("sender_id") val senderId: Int? = null,
    @SerializedName("sender_name") val senderName: String = "",
    @SerializedName("sender_role") val senderRole: String = "student",
    @SerializedName("message_type") val messageType: String = "text",
    val body: String? = null,
    @SerializedName("voice_url") val voiceUrl: String? = null,
    @SerializedName("voice_duration_sec") val voiceDurationSec: Int = 0,
    @SerializedName("attachment_url") val attachmentUrl: String? = null,
    @SerializedName("attachment_name") val attachmentName: String? = null,
    @SerializedName("attachment_mime") val attachmentMime: String? = null,
    @SerializedName("attachment_size") val attachmentSize: Long = 0L,
    @SerializedName("attachment_is_image") val attachmentIsImage: Boolean = false,
    val transcript: String? = null,
    @SerializedName("video_id") val videoId: Int? = null,
    @SerializedName("video_title") val videoTitle: String? = null,
    @SerializedName("video_timestamp_sec") val videoTimestampSec: Int? = null,
    @SerializedName("subject_id") val subjectId: Int? = null,
    @SerializedName("chapter_id") val chapterId: Int? = null,
    @SerializedName("study_task_id") val studyTaskId: Int? = null,
    val meta: Map<String, Any>? = null,
    @SerializedName("approval_status") val approvalStatus: String = "none",
    @SerializedName("ai_original_draft") val aiOriginalDraft: String? = null,
    @SerializedName("approved_by_name") val approvedByName: String? = null,
    @SerializedName("reply_to_message_id") val replyToMessageId: Int? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("time_label") val timeLabel: String? = null,
)
