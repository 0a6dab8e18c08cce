/*
 * Describes one subject record read from JSON by Gson, with snake_case keys mapped through
 * SerializedName.
 */
package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

/**
 * Feature fields are typed Any?, so Gson accepts whatever JSON value each one holds.
 */
data class SubjectDto(
    val id: Int,
    val name: String,
    val slug: String,
    @SerializedName("parent_id") val parentId: Int?,
    val mcq: Any?,
    @SerializedName("model_test") val modelTest: Any?,
    @SerializedName("live_exam") val liveExam: Any?,
    @SerializedName("question_bank") val questionBank: Any?,
    val video: Any?,
    val notes: Any?,
    val active: Any?
)
