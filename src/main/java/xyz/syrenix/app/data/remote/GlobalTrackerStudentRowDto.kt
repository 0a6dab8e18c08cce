/*
 * Holds one student's row of a global tracker JSON reply; Gson maps snake_case keys through
 * SerializedName, and zone matches by its own name.
 */
package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

/**
 * Since every parameter has a default, Kotlin emits a no-argument constructor, so Gson leaves any
 * key absent from the JSON at its default, such as zone "yellow".
 */
data class GlobalTrackerStudentRowDto(
    @SerializedName("plan_id") val planId: Int = 0,
    @SerializedName("student_name") val studentName: String = "Student",
    @SerializedName("class_slug") val classSlug: String = "general",
    @SerializedName("class_name") val className: String = "সাধারণ",
    @SerializedName("global_rank") val globalRank: Int = 0,
    @SerializedName("class_rank") val classRank: Int = 0,
    @SerializedName("displayed_prediction") val displayedPrediction: Double = 40.0,
    val zone: String = "yellow",
    @SerializedName("streak_days") val streakDays: Int = 0,
    @SerializedName("backlog_days") val backlogDays: Int = 0,
    @SerializedName("achieved_days") val achievedDays: Int = 0,
    @SerializedName("verified_hours") val verifiedHours: Double = 0.0,
    @SerializedName("fast_track") val fastTrack: Boolean = false,
    @SerializedName("is_current_user") val isCurrentUser: Boolean = false,
    @SerializedName("pinned_as_50th") val pinnedAs50th: Boolean = false
)
