/*
 * Request body that reports a mock test taken offline as question counts plus elapsed seconds.
 */
package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

data class TrackerOfflineMockSubmitRequest(
    @SerializedName("total_questions") val totalQuestions: Int,
    @SerializedName("correct_count") val correctCount: Int,
    @SerializedName("duration_seconds") val durationSeconds: Int,
)
