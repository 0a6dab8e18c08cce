/*
 * Carries a live exam result: publish and attempt flags, an optional message and exam, an attempt
 * summary, HTML content with its answers, and the questions.
 */
package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

/**
 * All parameters have defaults, so Gson can build it through the no-argument constructor and a
 * missing key, such as questions, keeps its default.
 */
data class LiveExamResultResponse(
    val published: Boolean = false,
    @SerializedName("has_attempted") val hasAttempted: Boolean = false,
    @SerializedName("is_retake") val isRetake: Boolean = false,
    @SerializedName("is_html") val isHtml: Boolean = false,
    val message: String? = null,
    val exam: LiveExamDto? = null,
    @SerializedName("html_content") val htmlContent: String? = null,
    @SerializedName("html_answers") val htmlAnswers: Map<String, String>? = null,
    val attempt: LiveExamAttemptSummaryDto? = null,
    val questions: List<LiveExamResultQuestionDto> = emptyList()
)
