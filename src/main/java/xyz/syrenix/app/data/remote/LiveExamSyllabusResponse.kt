/*
 * Holds one subject's syllabus as Gson parses it, with snake_case JSON keys mapped to camelCase
 * properties and every field given a default.
 */
package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

data class LiveExamSyllabusResponse(
    @SerializedName("subject_id")
    val subjectId: Int = 0,
    @SerializedName("subject_name")
    val subjectName: String = "",
    @SerializedName("has_syllabus")
    val hasSyllabus: Boolean = false,
    val title: String = "",
    @SerializedName("content_html")
    val contentHtml: String = "",
    @SerializedName("updated_at")
    val updatedAt: String? = null,
)
