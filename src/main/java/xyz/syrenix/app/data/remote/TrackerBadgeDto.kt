/*
 * Holds one badge read through Gson; badge_key maps to badgeKey, and every field defaults to empty
 * text except the trophy icon.
 */
package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

data class TrackerBadgeDto(
    @SerializedName("badge_key") val badgeKey: String = "",
    val title: String = "",
    val description: String = "",
    val icon: String = "🏆",
)
