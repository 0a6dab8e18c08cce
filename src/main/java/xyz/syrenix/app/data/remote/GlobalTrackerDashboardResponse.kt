/*
 * Holds one page of global tracker data, with Gson's SerializedName mapping snake_case keys.
 */
package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

/**
 * Defaults describe one empty page: page 1 of 1, 50 per page, zero totals, no classes or students.
 */
data class GlobalTrackerDashboardResponse(
    @SerializedName("global_total") val globalTotal: Int = 0,
    @SerializedName("current_page") val currentPage: Int = 1,
    @SerializedName("last_page") val lastPage: Int = 1,
    @SerializedName("per_page") val perPage: Int = 50,
    val total: Int = 0,
    val classes: List<GlobalTrackerClassDto> = emptyList(),
    val students: List<GlobalTrackerStudentRowDto> = emptyList()
)
