/*
 * Holds one PDF book record parsed by Gson, where @SerializedName maps snake_case keys such as
 * cover_url onto camelCase properties, and keys without the annotation must match the property
 * name exactly.
 */
package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-arg constructor and absent keys keep these
 * values; a book without access_type or unlocked reads as free and unlocked.
 */
data class PdfBookDto(
    val id: Int = 0,
    val title: String = "",
    val slug: String = "",
    val description: String? = null,
    @SerializedName("academic_class_id")
    val academicClassId: Int? = null,
    @SerializedName("class_name")
    val className: String? = null,
    @SerializedName("subject_id")
    val subjectId: Int? = null,
    @SerializedName("subject_name")
    val subjectName: String? = null,
    @SerializedName("chapter_id")
    val chapterId: Int? = null,
    @SerializedName("chapter_name")
    val chapterName: String? = null,
    @SerializedName("cover_url")
    val coverUrl: String? = null,
    @SerializedName("file_size")
    val fileSize: Long = 0,
    @SerializedName("file_size_label")
    val fileSizeLabel: String = "",
    @SerializedName("page_count")
    val pageCount: Int = 0,
    @SerializedName("access_type")
    val accessType: String = "free",
    val unlocked: Boolean = true,
    @SerializedName("updated_at")
    val updatedAt: String? = null
)
