/*
 * Gson model of one page of McqDto results, with snake_case paging keys mapped via SerializedName;
 * missing fields default to zero or an empty list.
 */
package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

data class PaginatedMcqResponse(
    val page: Int = 0,
    @SerializedName("per_page") val perPage: Int = 0,
    val total: Int = 0,
    @SerializedName("total_pages") val totalPages: Int = 0,
    val items: List<McqDto> = emptyList(),
)
