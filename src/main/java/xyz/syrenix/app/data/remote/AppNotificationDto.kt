/*
 * Holds one notification parsed by Gson from JSON; only sentAt is renamed, from the sent_at key.
 */
package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

data class AppNotificationDto(
    val id: Int = 0,
    val title: String = "",
    val body: String = "",
    val url: String? = null,
    val topic: String = "all",
    @SerializedName("sent_at") val sentAt: String? = null,
)
