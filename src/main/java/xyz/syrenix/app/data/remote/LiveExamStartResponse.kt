package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so Gson builds it through the no-argument constructor and a start
 * without questions, such as an HTML exam, reads an empty list.
 */
data class LiveExamStartResponse(
    val exam: LiveExamDto = LiveExamDto(),
    val questions: List<LiveExamQuestionDto> = emptyList(),
    val html: String? = null,
    @SerializedName("elapsed_seconds") val elapsedSeconds: Int = 0,
    @SerializedName("is_retake") val isRetake: Boolean = false
)
