/*
 * Pairs the server_time string with a list of notifications, both parsed by Gson from JSON.
 */
package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

data class AppNotificationsResponse(
    @SerializedName("server_time") val serverTime: String? = null,
    val notifications: List<AppNotificationDto> = emptyList(),
)
