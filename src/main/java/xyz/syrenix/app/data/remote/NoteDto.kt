/*
 * Holds one note as Gson reads it, including its HTML body, chapter_id and updated_at.
 */
package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

data class NoteDto(
    val id: Int,
    val title: String?,
    val html: String?,
    @SerializedName("chapter_id") val chapterId: Int,
    @SerializedName("updated_at") val updatedAt: String?
)
