/*
 * Gson model of one weak chapter; mcqScore is nullable, so a missing score stays null rather than
 * zero.
 */
package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

data class ParentSummaryWeakChapterDto(
    val id: Int = 0,
    val name: String = "",
    val subject: String = "",
    @SerializedName("mcq_score") val mcqScore: Double? = null,
    val reason: String = "",
)
