package xyz.syrenix.app.data.remote

/**
 * Header and message thread for one conversation. An absent conversation reads as an empty summary.
 */
data class T20AiAdminDetailResponse(
    val conversation: T20AiAdminConvSummaryDto = T20AiAdminConvSummaryDto(),
    val messages: List<T20AiMessageDto> = emptyList(),
)
