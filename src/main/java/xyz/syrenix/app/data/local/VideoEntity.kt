/*
 * Defines the Room table videos, with one row per video keyed by id.
 */
package xyz.syrenix.app.data.local

import androidx.room.PrimaryKey
import androidx.room.Entity

/**
 * Callers must pass id, title, slug, subjectId, thumbnail, videoUrl, youtubeId and description,
 * while the other fields have defaults, such as sourceType set to youtube.
 */
@Entity(tableName = "videos")
data class VideoEntity(
    @PrimaryKey val id: Int,
    val title: String,
    val slug: String,
    val thumbnail: String?,
    val videoUrl: String?,
    val youtubeId: String?,
    val sourceType: String = "youtube",
    val allowOfflineDownload: Boolean = false,
    val showOnHome: Boolean = false,
    val homeSortOrder: Int = 0,
    val durationMinutes: Int? = null,
    val fileSizeBytes: Long? = null,
    val description: String?,
    val subjectId: Int,
    val chapterId: Int? = null,
    val sortOrder: Int = 0,
)
