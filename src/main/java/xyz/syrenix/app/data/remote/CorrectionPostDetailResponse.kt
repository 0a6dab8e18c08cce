/*
 * Holds one correction post with its topic, subject, announcement and items, as parsed by Gson
 * from snake_case JSON.
 */
package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

/**
 * Defaults on every parameter let absent keys stay empty, such as an empty items list.
 */
data class CorrectionPostDetailResponse(
    val id: Int = 0,
    @SerializedName("exam_slug") val examSlug: String? = null,
    @SerializedName("exam_topic") val examTopic: String = "",
    @SerializedName("subject_name") val subjectName: String = "",
    val announcement: String = "",
    @SerializedName("created_at") val createdAt: String? = null,
    val items: List<CorrectionPostItemDto> = emptyList(),
)
