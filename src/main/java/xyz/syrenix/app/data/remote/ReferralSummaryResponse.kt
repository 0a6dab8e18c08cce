/*
 * Gson model of a user's referral state: their code and share text, reward days per friend,
 * totals, premium access status, whether a code may still be applied, and recent referrals as
 * ReferralItemDto entries.
 */
package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor, and keys missing from
 * the JSON keep these defaults.
 */
data class ReferralSummaryResponse(
    @SerializedName("referral_code") val referralCode: String = "",
    @SerializedName("share_url") val shareUrl: String = "",
    @SerializedName("share_message") val shareMessage: String = "",
    @SerializedName("reward_days_per_friend") val rewardDaysPerFriend: Int = 7,
    @SerializedName("total_referrals") val totalReferrals: Int = 0,
    @SerializedName("total_bonus_days") val totalBonusDays: Int = 0,
    @SerializedName("has_active_premium") val hasActivePremium: Boolean = false,
    @SerializedName("premium_access_until") val premiumAccessUntil: String? = null,
    @SerializedName("premium_access_label") val premiumAccessLabel: String? = null,
    @SerializedName("days_remaining") val daysRemaining: Int = 0,
    @SerializedName("can_apply_code") val canApplyCode: Boolean = false,
    @SerializedName("recent_referrals") val recentReferrals: List<ReferralItemDto> = emptyList(),
)
