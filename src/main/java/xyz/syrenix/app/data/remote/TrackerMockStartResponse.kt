package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

/**
 * Keys are snake_case; title, passThreshold (60.0) and questions have defaults, attemptId does
 * not.
 */
data class TrackerMockStartResponse(
    @SerializedName("attempt_id") val attemptId: Int = 0,
    @SerializedName("task_title") val taskTitle: String = "",
    @SerializedName("pass_threshold") val passThreshold: Double = 60.0,
    val questions: List<TrackerMockQuestionDto> = emptyList(),
)
