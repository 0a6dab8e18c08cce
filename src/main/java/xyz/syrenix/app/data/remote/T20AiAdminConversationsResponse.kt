/*
 * A conversation list plus its pending total; absent keys give zero and an empty list.
 */
package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

data class T20AiAdminConversationsResponse(
    @SerializedName("total_pending") val totalPending: Int = 0,
    val conversations: List<T20AiAdminConvSummaryDto> = emptyList(),
)
