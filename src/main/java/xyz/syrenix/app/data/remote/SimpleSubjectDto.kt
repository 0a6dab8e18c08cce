package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

/**
 * Gson uses the constructor here, so an absent chapters field arrives as an empty list.
 */
data class SimpleSubjectDto(
    val id: Int = 0,
    val name: String = "",
    @SerializedName("category_name")
    val categoryName: String? = null,
    @SerializedName("academic_class_id")
    val academicClassId: Int? = null,
    val chapters: List<SimpleChapterDto> = emptyList(),
)
