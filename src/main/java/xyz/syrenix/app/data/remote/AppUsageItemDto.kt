/*
 * Carries one app's usage figures, read from JSON by Gson, with snake_case keys mapped to
 * properties.
 */
package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

data class AppUsageItemDto(
    @SerializedName("app_package") val appPackage: String,
    @SerializedName("app_name") val appName: String,
    val category: String,
    @SerializedName("minutes_used") val minutesUsed: Int = 0,
    @SerializedName("shield_blocks_count") val shieldBlocksCount: Int = 0,
)
