/*
 * Response with two rankings; since both default, Gson can use the no-arg constructor, so a
 * missing key decodes to an empty list.
 */
package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

data class TrackerLeaderboardsResponse(
    @SerializedName("prediction_leaderboard") val predictionLeaderboard: List<TrackerPredictionRankDto> = emptyList(),
    @SerializedName("study_hour_leaderboard") val studyHourLeaderboard: List<TrackerStudyHourRankDto> = emptyList(),
)
