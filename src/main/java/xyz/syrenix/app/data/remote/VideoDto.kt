package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Gson builds this through the no-arg constructor. A missing
 * field then takes the default shown.
 */
data class VideoDto(
    val id: Int = 0,
    val title: String = "",
    val slug: String = "",
    val thumbnail: String? = null,
    @SerializedName("video_url")
    val videoUrl: String? = null,
    @SerializedName("youtube_id")
    val youtubeId: String? = null,
    @SerializedName("source_type")
    val sourceType: String? = "youtube",
    @SerializedName("allow_offline_download")
    val allowOfflineDownload: Boolean? = false,
    @SerializedName("show_on_home")
    val showOnHome: Boolean? = false,
    @SerializedName("home_sort_order")
    val homeSortOrder: Int? = 0,
    @SerializedName("duration_minutes")
    val durationMinutes: Int? = null,
    @SerializedName("file_size_bytes")
    val fileSizeBytes: Long? = null,
    val description: String? = null,
    @SerializedName("subject_id")
    val subjectId: Int = 0,
    @SerializedName("chapter_id")
    val chapterId: Int? = null
)
