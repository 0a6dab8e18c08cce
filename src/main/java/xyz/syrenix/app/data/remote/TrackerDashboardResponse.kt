/*
 * Describes the tracker dashboard payload: a hasPlan flag, an optional message and plan, and lists
 * of subjects, tasks, videos, badges and available subjects.
 */
package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so a missing key decodes to false, null or an empty list.
 */
data class TrackerDashboardResponse(
    @SerializedName("has_plan") val hasPlan: Boolean = false,
    val message: String? = null,
    val plan: TrackerPlanDto? = null,
    val subjects: List<TrackerSubjectDto> = emptyList(),
    @SerializedName("actionable_tasks") val actionableTasks: List<TrackerTaskDto> = emptyList(),
    @SerializedName("cycle_tasks") val cycleTasks: List<TrackerTaskDto> = emptyList(),
    @SerializedName("plan_videos") val planVideos: List<TrackerRelatedVideoDto> = emptyList(),
    val badges: List<TrackerBadgeDto> = emptyList(),
    @SerializedName("available_subjects") val availableSubjects: List<SimpleSubjectDto> = emptyList(),
)
