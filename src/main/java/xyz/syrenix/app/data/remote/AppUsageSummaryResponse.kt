/*
 * Carries a usage summary parsed by Gson, with each field mapped from a snake_case JSON key
 * through SerializedName. Today and week each have Syrenix minutes, distraction minutes, a focus
 * score and a per-app list, while the fields suffixed 7d carry the shield counts and tamper flag.
 */
package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

/**
 * The declared defaults are zero minutes, no data, empty app lists and a focus score of 100.
 */
data class AppUsageSummaryResponse(
    @SerializedName("has_data") val hasData: Boolean = false,
    @SerializedName("today_syrenix_minutes") val todaySyrenixMinutes: Int = 0,
    @SerializedName("today_distraction_minutes") val todayDistractionMinutes: Int = 0,
    @SerializedName("today_focus_score") val todayFocusScore: Int = 100,
    @SerializedName("week_syrenix_minutes") val weekSyrenixMinutes: Int = 0,
    @SerializedName("week_distraction_minutes") val weekDistractionMinutes: Int = 0,
    @SerializedName("week_focus_score") val weekFocusScore: Int = 100,
    @SerializedName("shield_blocks_7d") val shieldBlocks7d: Int = 0,
    @SerializedName("focus_shield_minutes_7d") val focusShieldMinutes7d: Int = 0,
    @SerializedName("shield_tampered_7d") val shieldTampered7d: Boolean = false,
    @SerializedName("top_distraction_app") val topDistractionApp: String? = null,
    @SerializedName("last_synced_at") val lastSyncedAt: String? = null,
    @SerializedName("today_apps") val todayApps: List<AppUsageItemDto> = emptyList(),
    @SerializedName("week_apps") val weekApps: List<AppUsageItemDto> = emptyList(),
)
