package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

/**
 * A row of the prediction leaderboard.
 */
data class TrackerPredictionRankDto(
    @SerializedName("user_name") val userName: String = "Student",
    @SerializedName("predicted_percent") val predictedPercent: Double = 0.0,
)
