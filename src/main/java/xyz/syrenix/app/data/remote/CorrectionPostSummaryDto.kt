package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

/** Summary row of a correction post, including its exam fields. */
data class CorrectionPostSummaryDto(
    val id: Int = 0,
    @SerializedName("exam_slug") val examSlug: String? = null,
    @SerializedName("exam_topic") val examTopic: String = "",
    @SerializedName("subject_name") val subjectName: String = "",
    val announcement: String = "",
    @SerializedName("items_count") val itemsCount: Int = 0,
    @SerializedName("created_at") val createdAt: String? = null,
)
