/*
 * Describes one task chapter decoded by Gson from snake_case JSON, with defaults filling in any
 * keys the payload leaves out.
 */
package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

data class TrackerTaskChapterDto(
    val id: Int = 0,
    @SerializedName("chapter_id") val chapterId: Int? = null,
    @SerializedName("subject_id") val subjectId: Int? = null,
    val name: String = "",
    val subject: String = "",
    val importance: String = "normal",
    @SerializedName("chapter_no") val chapterNo: Int? = null,
    val subtopics: String? = null,
)
