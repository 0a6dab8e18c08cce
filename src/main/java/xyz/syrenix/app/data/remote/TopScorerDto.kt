/*
 * Holds one ranked scorer entry decoded by Gson; SerializedName maps snake_case keys, and defaults
 * cover keys absent from the JSON.
 */
package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

data class TopScorerDto(
    val rank: Int = 0,
    @SerializedName("user_id") val userId: Int = 0,
    val name: String = "",
    @SerializedName("total_score") val totalScore: Double = 0.0,
    @SerializedName("exams_count") val examsCount: Int = 0,
    @SerializedName("is_current_user") val isCurrentUser: Boolean = false,
)
