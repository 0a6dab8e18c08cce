/*
 * Describes one class entry with its labels, sort order, feature toggles and content counts, as
 * parsed by Gson from snake_case keys.
 */
package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin adds a no-arg constructor for Gson, and absent keys
 * keep defaults, such as true for both toggles.
 */
data class ClassDto(
    val id: Int = 0,
    val name: String = "",
    @SerializedName("bn_name") val bnName: String? = null,
    val slug: String = "",
    val tier: String? = null,
    val subtitle: String? = null,
    @SerializedName("badge_color") val badgeColor: String? = null,
    @SerializedName("sort_order") val sortOrder: Int = 0,
    @SerializedName("show_question_bank") val showQuestionBank: Boolean = true,
    @SerializedName("show_live_exam") val showLiveExam: Boolean = true,
    @SerializedName("subjects_count") val subjectsCount: Int = 0,
    @SerializedName("mcqs_count") val mcqsCount: Int = 0,
    @SerializedName("question_banks_count") val questionBanksCount: Int = 0,
    @SerializedName("notes_count") val notesCount: Int = 0,
)
