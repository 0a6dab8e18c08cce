/*
 * Holds one missed task item deserialized by Gson; defaults give zero or empty values when keys
 * are absent.
 */
package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

data class ParentSummaryMissedItemDto(
    @SerializedName("task_id") val taskId: Int = 0,
    @SerializedName("cycle_day") val cycleDay: Int = 0,
    val date: String = "",
    val title: String = "",
    val chapters: String = "",
    val status: String = "",
)
