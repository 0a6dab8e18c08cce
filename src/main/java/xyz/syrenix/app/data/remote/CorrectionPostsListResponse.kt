/*
 * Holds the correction post summaries of a list response; the list defaults to empty.
 */
package xyz.syrenix.app.data.remote

data class CorrectionPostsListResponse(
    val posts: List<CorrectionPostSummaryDto> = emptyList(),
)
