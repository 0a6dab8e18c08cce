package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

/**
 * One page of QbQuestionDto items; snake_case paging keys bind through SerializedName.
 */
data class PaginatedQbResponse(
    val page: Int,
    @SerializedName("per_page") val perPage: Int,
    val total: Int,
    @SerializedName("total_pages") val totalPages: Int,
    val items: List<QbQuestionDto> = emptyList(),
)
