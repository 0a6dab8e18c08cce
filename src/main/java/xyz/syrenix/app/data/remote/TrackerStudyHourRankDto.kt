/*
 * Carries one user's name and verified study hours, mapped from snake_case JSON keys.
 */
package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

/**
 * Both fields have defaults, so under Gson an absent key reads Student or 0.0.
 */
data class TrackerStudyHourRankDto(
    @SerializedName("user_name") val userName: String = "Student",
    @SerializedName("verified_hours") val verifiedHours: Double = 0.0
)
