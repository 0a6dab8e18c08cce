package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

/**
 * Because id has no default, Gson bypasses the constructor and skips these defaults.
 */
data class ReferralItemDto(
    val id: Int = 0,
    @SerializedName("friend_name") val friendName: String = "",
    @SerializedName("reward_days") val rewardDays: Int = 7,
    @SerializedName("date_label") val dateLabel: String? = null,
)
