/*
 * Groups archived live exams under one subject, mapping snake_case subject keys via Gson.
 */
package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

/**
 * Defaults give an empty-named subject with no archives.
 */
data class LiveExamArchiveResponse(
    @SerializedName("subject_id") val subjectId: Int = 0,
    @SerializedName("subject_name") val subjectName: String = "",
    @SerializedName("subject_slug") val subjectSlug: String = "",
    val archives: List<LiveExamDto> = emptyList()
)
