/*
 * Holds the server's result for a submitted mock test, read by Gson with snake_case JSON keys
 * mapped through SerializedName.
 */
package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so a missing JSON key keeps values such as a 60.0 pass threshold
 * and a yellow zone.
 */
data class TrackerMockSubmitResponse(
    val passed: Boolean = false,
    @SerializedName("score_percent") val scorePercent: Double = 0.0,
    @SerializedName("correct_count") val correctCount: Int = 0,
    @SerializedName("total_questions") val totalQuestions: Int = 0,
    @SerializedName("pass_threshold") val passThreshold: Double = 60.0,
    @SerializedName("displayed_prediction") val displayedPrediction: Double = 40.0,
    val zone: String = "yellow",
    @SerializedName("wrong_questions") val wrongQuestions: List<TrackerMockWrongQuestionDto> = emptyList(),
)
