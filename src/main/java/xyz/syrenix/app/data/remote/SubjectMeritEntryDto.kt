package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

/**
 * One row of the per-subject merit list.
 */
data class SubjectMeritEntryDto(
    val rank: Int = 0,
    @SerializedName("user_id") val userId: Int = 0,
    @SerializedName("user_name") val userName: String = "",
    @SerializedName("total_score") val totalScore: Double = 0.0,
    @SerializedName("exams_attempted") val examsAttempted: Int = 0,
    @SerializedName("is_current_user") val isCurrentUser: Boolean = false,
)
