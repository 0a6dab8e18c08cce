/*
 * Holds one usage_date, its app list, shield minutes and a tamper flag, which Gson writes under
 * snake_case keys.
 */
package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

data class AppUsageSyncRequest(
    @SerializedName("usage_date") val usageDate: String,
    @SerializedName("focus_shield_minutes") val focusShieldMinutes: Int = 0,
    @SerializedName("shield_tampered") val shieldTampered: Boolean = false,
    val apps: List<AppUsageItemDto>,
)
