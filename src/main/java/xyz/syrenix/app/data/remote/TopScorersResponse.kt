/*
 * Wraps a period label and its list of scorer entries.
 */
package xyz.syrenix.app.data.remote

data class TopScorersResponse(
    val period: String = "",
    val scorers: List<TopScorerDto> = emptyList(),
)
