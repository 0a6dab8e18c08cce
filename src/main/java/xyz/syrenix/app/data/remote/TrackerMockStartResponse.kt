package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

/**
 * Keys are snake_case; every field has a default, passThreshold 60.0.
 */
data class TrackerMockStartResponse(
    @SerializedName("attempt_id") val attemptId: Int = 0,
    @SerializedName("task_title") val taskTitle: String = "",
    @SerializedName("pass_threshold") val passThreshold: Double = 60.0,
    val questions: List<TrackerMockQuestionDto> = emptyList(),
)
