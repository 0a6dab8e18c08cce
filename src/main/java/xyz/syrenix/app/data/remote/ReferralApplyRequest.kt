/*
 * Request body that carries one referral code, serialised under the referral_code key.
 */
package xyz.syrenix.app.data.remote

import com.google.gson.annotations.SerializedName

data class ReferralApplyRequest(
    @SerializedName("referral_code") val referralCode: String,
)
