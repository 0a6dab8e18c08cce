/*
 * Approval result: an absent ok reads as true, and aiMessage comes from the ai_message key and may
 * be null.
 */
package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

data class T20AiApproveResponse(
    val ok: Boolean = true,
    val message: String? = null,
    @SerializedName("ai_message") val aiMessage: T20AiMessageDto? = null,
)
