/*
 * Holds one chapter as Gson parses it from snake_case JSON; the content sections are typed Any?,
 * so Gson leaves each as a map, list, number, string or null.
 */
package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

data class ChapterDto(
    val id: Int,
    val name: String,
    val slug: String,
    val description: String?,
    val mcq: Any?,                                  // could be content JSON or null
    @SerializedName("model_test") val modelTest: Any?,
    @SerializedName("live_exam") val liveExam: Any?,
    @SerializedName("question_bank") val questionBank: Any?,
    val notes: Any?,
    @SerializedName("subject_id") val subjectId: Int,
)
