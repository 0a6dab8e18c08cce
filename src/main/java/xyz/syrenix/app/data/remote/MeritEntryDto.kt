/*
 * Describes one row of a merit list: rank, user, score, correct and wrong counts, time taken and
 * two flags.
 */
package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

data class MeritEntryDto(
    val rank: Int = 0,
    @SerializedName("user_id")
    val userId: Int = 0,
    @SerializedName("user_name")
    val userName: String = "",
    val score: Double = 0.0,
    val correct: Int = 0,
    val wrong: Int = 0,
    @SerializedName("time_taken")
    val timeTaken: Int = 0,
    @SerializedName("is_omr")
    val isOmr: Boolean = false,
    @SerializedName("is_current_user")
    val isCurrentUser: Boolean = false,
)
