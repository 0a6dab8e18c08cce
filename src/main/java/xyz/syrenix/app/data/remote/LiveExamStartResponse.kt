package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

/**
 * exam has no default, so Kotlin emits no no-argument constructor for this class.
 */
data class LiveExamStartResponse(
    val exam: LiveExamDto = LiveExamDto(),
    val questions: List<LiveExamQuestionDto> = emptyList(),
    val html: String? = null,
    @SerializedName("elapsed_seconds") val elapsedSeconds: Int = 0,
    @SerializedName("is_retake") val isRetake: Boolean = false
)
