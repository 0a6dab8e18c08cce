package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

/**
 * One page of MCQs; snake_case paging keys bind through SerializedName.
 */
data class PaginatedMcqResponse(
    val page: Int,
    @SerializedName("per_page") val perPage: Int,
    val total: Int,
    @SerializedName("total_pages") val totalPages: Int,
    val items: List<McqDto> = emptyList(),
)
