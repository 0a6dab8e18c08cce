/*
 * Request body sending planned and verified focus minutes under snake_case keys, with an optional
 * task id.
 */
package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

data class TrackerFocusRequest(
    @SerializedName("planned_minutes") val plannedMinutes: Int,
    @SerializedName("verified_minutes") val verifiedMinutes: Int,
    @SerializedName("study_daily_task_id") val studyDailyTaskId: Int? = null,
)
