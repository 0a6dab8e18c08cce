/*
 * Gson model of a parent-facing summary: plan flag, missed items, weak subjects and chapters,
 * focus text and optional app usage.
 */
package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

/**
 * Only mobileUsage is nullable, so callers must handle it being absent; the lists and strings
 * default to empty, and the counts default to zero.
 */
data class ParentDetailedSummaryResponse(
    @SerializedName("has_plan") val hasPlan: Boolean = false,
    @SerializedName("missed_count") val missedCount: Int = 0,
    @SerializedName("missed_items") val missedItems: List<ParentSummaryMissedItemDto> = emptyList(),
    @SerializedName("weak_subjects") val weakSubjects: List<ParentSummaryWeakSubjectDto> = emptyList(),
    @SerializedName("weak_chapters") val weakChapters: List<ParentSummaryWeakChapterDto> = emptyList(),
    @SerializedName("focus_points") val focusPoints: List<String> = emptyList(),
    @SerializedName("short_focus_line") val shortFocusLine: String = "",
    @SerializedName("mobile_usage") val mobileUsage: AppUsageSummaryResponse? = null,
)
