/*
 * Holds one queued outgoing message as immutable values: optional text, voice recording, file
 * attachment and video reference, together with the conversation and subject context it belongs
 * to.
 */
package xyz.syrenix.app.data.sync

data class QueuedT20AiPayload(
    val localId: Long = System.currentTimeMillis(),
    val isAdminReply: Boolean = false,
    val conversationId: Int = 0,
    val body: String? = null,
    val voiceFilePath: String? = null,
    val voiceDurationSec: Int = 0,
    val attachmentFilePath: String? = null,
    val attachmentName: String? = null,
    val attachmentMime: String? = null,
    val videoId: Int? = null,
    val videoTitle: String? = null,
    val videoTimestampSec: Int? = null,
    val subjectId: Int? = null,
    val chapterId: Int? = null,
    val createdAtMs: Long = System.currentTimeMillis()
)
