package xyz.syrenix.app.data.remote

/**
 * Header and message thread for one conversation. The conversation field has no default.
 */
data class T20AiAdminDetailResponse(
    val conversation: T20AiAdminConvSummaryDto = T20AiAdminConvSummaryDto(),
    val messages: List<T20AiMessageDto> = emptyList(),
)
