/*
 * Holds one related video decoded by Gson, binding snake_case JSON keys to camelCase properties.
 */
package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

/**
 * All parameters have defaults, so keys missing from the JSON keep these values.
 */
data class TrackerRelatedVideoDto(
    val id: Int = 0,
    val title: String = "",
    val slug: String = "",
    val thumbnail: String? = null,
    @SerializedName("source_type") val sourceType: String = "r2_private",
    @SerializedName("allow_offline_download") val allowOfflineDownload: Boolean = true,
    @SerializedName("duration_minutes") val durationMinutes: Int? = null,
    @SerializedName("subject_id") val subjectId: Int = 0,
    @SerializedName("chapter_id") val chapterId: Int? = null,
)
