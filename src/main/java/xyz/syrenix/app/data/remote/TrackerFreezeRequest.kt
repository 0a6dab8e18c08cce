/*
 * Request body giving a freeze reason and an optional task id.
 */
package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

data class TrackerFreezeRequest(
    val reason: String,
    @SerializedName("study_daily_task_id") val studyDailyTaskId: Int? = null,
)
