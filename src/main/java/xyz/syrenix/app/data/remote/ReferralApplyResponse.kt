/*
 * Result of applying a referral code: success flag, message and an optional refreshed referral
 * summary.
 */
package xyz.syrenix.app.data.remote

data class ReferralApplyResponse(
    val ok: Boolean = false,
    val message: String = "",
    val summary: ReferralSummaryResponse? = null,
)
