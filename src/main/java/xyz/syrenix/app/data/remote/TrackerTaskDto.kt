/*
 * Describes one tracker task as decoded from the remote API, with each snake_case JSON key bound
 * to its camelCase property through Gson's SerializedName.
 */
package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

/**
 * Because every parameter has a default, Kotlin also emits a no-argument constructor, so Gson can
 * build the object and any key missing from the JSON keeps its default, e.g. an absent status
 * stays "upcoming".
 */
data class TrackerTaskDto(
    val id: Int = 0,
    @SerializedName("cycle_number") val cycleNumber: Int = 1,
    @SerializedName("cycle_day") val cycleDay: Int = 1,
    @SerializedName("scheduled_date") val scheduledDate: String = "",
    @SerializedName("day_type") val dayType: String = "regular",
    val title: String = "",
    val status: String = "upcoming",
    @SerializedName("is_backlog") val isBacklog: Boolean = false,
    @SerializedName("is_revision") val isRevision: Boolean = false,
    @SerializedName("rolled_to_day") val rolledToDay: Int? = null,
    @SerializedName("has_homework") val hasHomework: Boolean = false,
    @SerializedName("homework_prompt") val homeworkPrompt: String? = null,
    @SerializedName("homework_submitted") val homeworkSubmitted: Boolean = false,
    @SerializedName("syllabus_completed") val syllabusCompleted: Boolean = false,
    @SerializedName("attendance_marked") val attendanceMarked: Boolean = false,
    @SerializedName("note_uploaded") val noteUploaded: Boolean = false,
    @SerializedName("mock_test_passed") val mockTestPassed: Boolean = false,
    @SerializedName("mock_test_score") val mockTestScore: Double? = null,
    @SerializedName("cq_completed") val cqCompleted: Boolean = false,
    @SerializedName("cq_score") val cqScore: Double? = null,
    val chapters: List<TrackerTaskChapterDto> = emptyList(),
    @SerializedName("related_videos") val relatedVideos: List<TrackerRelatedVideoDto> = emptyList(),
)
