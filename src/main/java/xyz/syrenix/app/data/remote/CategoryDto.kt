/*
 * Maps a category record from JSON, renaming its snake_case keys, with optional parent and
 * academic class ids.
 */
package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

/**
 * The flag fields are typed Any?, so Gson keeps whatever JSON value arrives there: a number,
 * string, boolean, map, list or null.
 */
data class CategoryDto(
    val id: Int,
    val name: String,
    val slug: String,
    @SerializedName("parent_id")
    val parentId: Int?,
    @SerializedName("academic_class_id")
    val academicClassId: Int?,
    val mcq: Any?,
    @SerializedName("model_test")
    val modelTest: Any?,
    @SerializedName("live_exam")
    val liveExam: Any?,
    @SerializedName("question_bank")
    val questionBank: Any?,
    val video: Any?,
    val notes: Any?,
    val active: Any?
)
