package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so Gson uses the constructor and keeps these defaults.
 */
data class ReferralItemDto(
    val id: Int = 0,
    @SerializedName("friend_name") val friendName: String = "",
    @SerializedName("reward_days") val rewardDays: Int = 7,
    @SerializedName("date_label") val dateLabel: String? = null,
)
