package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so Gson uses the no-arg constructor and absent keys keep the defaults
 * below.
 */
data class LiveExamDto(
    val id: Int = 0,
    val topic: String = "",
    val slug: String = "",
    val description: String? = null,
    val marks: Int = 0,
    @SerializedName("passing_marks") val passingMarks: Int = 0,
    @SerializedName("negative_marks") val negativeMarks: Int = 0,
    val duration: Int = 0,
    @SerializedName("omr_minutes") val omrMinutes: Int = 0,
    @SerializedName("live_at") val liveAt: String? = null,
    @SerializedName("subject_id") val subjectId: Int = 0,
    @SerializedName("subject_name") val subjectName: String? = null,
    @SerializedName("subject_slug") val subjectSlug: String? = null,
    @SerializedName("questions_count") val questionsCount: Int = 0,
    @SerializedName("attendee_count") val attendeeCount: Int = 0,
    @SerializedName("has_attempted") val hasAttempted: Boolean = false,
    @SerializedName("has_corrections") val hasCorrections: Boolean = false,
    @SerializedName("is_recent") val isRecent: Boolean = false,
    @SerializedName("latest_correction_post_id") val latestCorrectionPostId: Int? = null,
    @SerializedName("is_html") val isHtml: Boolean = false,
)
