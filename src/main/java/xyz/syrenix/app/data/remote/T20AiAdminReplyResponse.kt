/*
 * Result of an admin reply: an absent ok reads as true, and reply may be null.
 */
package xyz.syrenix.app.data.remote

data class T20AiAdminReplyResponse(
    val ok: Boolean = true,
    val message: String? = null,
    val reply: T20AiMessageDto? = null,
)
