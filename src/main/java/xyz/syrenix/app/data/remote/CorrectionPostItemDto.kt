package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

/** One answer change within a correction post. */
data class CorrectionPostItemDto(
    val id: Int = 0,
    @SerializedName("old_answer") val oldAnswer: String? = null,
    @SerializedName("new_answer") val newAnswer: String = "",
    val reason: String? = null,
    val question: LiveExamQuestionDto? = null,
)
