package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

/**
 * Every argument has a default; oldAnswer and reason may be null.
 */
data class LiveExamCorrectionHintDto(
    @SerializedName("post_id") val postId: Int = 0,
    @SerializedName("old_answer") val oldAnswer: String? = null,
    @SerializedName("new_answer") val newAnswer: String = "",
    val reason: String? = null
)
