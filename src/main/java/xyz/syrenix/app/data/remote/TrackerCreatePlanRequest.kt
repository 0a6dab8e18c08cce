/*
 * Carries the body for creating a tracker plan; Gson writes each property under its SerializedName
 * key.
 */
package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

/**
 * Only title and examDate must be given; parent and syllabus fields default to null, subject and
 * chapter ids to empty lists.
 */
data class TrackerCreatePlanRequest(
    val title: String,
    @SerializedName("exam_date") val examDate: String,
    @SerializedName("daily_study_minutes_target") val dailyStudyMinutesTarget: Int = 120,
    @SerializedName("cq_mode") val cqMode: String = "rubric",
    @SerializedName("parent_name") val parentName: String? = null,
    @SerializedName("parent_phone") val parentPhone: String? = null,
    @SerializedName("parent_pin") val parentPin: String? = null,
    @SerializedName("subject_ids") val subjectIds: List<Int> = emptyList(),
    @SerializedName("chapter_ids") val chapterIds: List<Int> = emptyList(),
    @SerializedName("custom_syllabus") val customSyllabus: String? = null,
)
