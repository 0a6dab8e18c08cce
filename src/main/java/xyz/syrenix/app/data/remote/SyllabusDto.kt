package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so Gson keeps these defaults for missing keys.
 */
data class SyllabusDto(
    @SerializedName("subject_id") val subjectId: Int = 0,
    val title: String = "",
    @SerializedName("content_html") val contentHtml: String = "",
    @SerializedName("updated_at") val updatedAt: String? = null,
)
